// Stand-in for Minecraft's inventory menu, in the game's slot order: crafting result and grid 0-4,
// armour 5-8, main inventory 9-35, hotbar 36-44, offhand 45.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        ItemStack[] crafting = new ItemStack[5];
        Arrays.fill(crafting, ItemStack.EMPTY);
        Container craftingSlots = new Container() {
            @Override public ItemStack getItem(int slot) { return crafting[slot]; }
            @Override public void setItem(int slot, ItemStack stack) { crafting[slot] = stack; }
        };
        // The result slot is a plain slot here, while Minecraft fills it from the grid's recipe.
        addSlot(new Slot(craftingSlots, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftingSlots, 1 + i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }
}
