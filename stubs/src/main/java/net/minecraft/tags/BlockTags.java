// Stand-in for Minecraft's block tags the mod reads; the stand-in has no fire or campfire blocks.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FIRE = TagKey.of("fire");
    public static final TagKey<Block> CAMPFIRES = TagKey.of("campfires");

    private BlockTags() {}
}
