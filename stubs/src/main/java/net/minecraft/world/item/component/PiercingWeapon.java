// Stand-in for Minecraft's piercing weapon component (spears): attacks go out as piercing attacks.
package net.minecraft.world.item.component;

public record PiercingWeapon() {}
