// Stand-in for Minecraft's menu of the player's own inventory.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
