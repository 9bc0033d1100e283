// Stand-in for Minecraft's chunk section: 16x16x16 block states.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) { return states[index(x, y, z)]; }

    /** Sets a state by section-local coordinates and returns the old one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }

    /**
     * Exact here; Minecraft checks the palette, which may keep states no longer placed.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState state : states) if (predicate.test(state)) return true;
        return false;
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
