// Stand-in for Minecraft's fluids.
package net.minecraft.world.level.material;

/**
 * There are no flowing water or lava fluids here.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();
    public static final Fluid LAVA = new Fluid();

    private Fluids() {}
}
