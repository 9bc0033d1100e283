// Stand-in for Minecraft's environment attributes the mod reads.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Boolean> RESPAWN_ANCHOR_WORKS = new EnvironmentAttribute<>(false);

    private EnvironmentAttributes() {}
}
