// Stand-in for Minecraft's fluid tags.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    /**
     * Only Fluids.WATER and Fluids.LAVA are in these tags here; Minecraft's also hold the flowing
     * fluids.
     */
    public static final TagKey<Fluid> WATER = TagKey.of("water", Fluids.WATER);
    public static final TagKey<Fluid> LAVA = TagKey.of("lava", Fluids.LAVA);

    private FluidTags() {}
}
