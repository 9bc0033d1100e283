// Stand-in for Minecraft's weapon component: the item is a weapon.
package net.minecraft.world.item.component;

/**
 * Holds no values here, while Minecraft's weapon component also sets durability lost per attack
 * and shield disabling time.
 */
public record Weapon() {}
