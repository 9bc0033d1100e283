// Stand-in for Minecraft's container menu: what a container screen shows.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
