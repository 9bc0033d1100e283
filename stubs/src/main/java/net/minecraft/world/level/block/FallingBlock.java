// Stand-in for Minecraft's block that falls when nothing holds it (sand, gravel).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    /** Whether a falling block drops into this state. */
    public static boolean isFree(BlockState state) {
        // Minecraft also counts fire and liquids as free.
        return state.isAir() || state.canBeReplaced();
    }
}
