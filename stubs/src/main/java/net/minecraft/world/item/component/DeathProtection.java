// Stand-in for Minecraft's death protection component (the totem of undying).
package net.minecraft.world.item.component;

/**
 * Carries no effects here, while Minecraft's totem lists the effects it applies when it saves its
 * holder.
 */
public record DeathProtection() {}
