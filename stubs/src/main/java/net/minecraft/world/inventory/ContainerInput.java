// Stand-in for Minecraft's kinds of click in a container screen.
package net.minecraft.world.inventory;

public enum ContainerInput { SWAP, THROW }
