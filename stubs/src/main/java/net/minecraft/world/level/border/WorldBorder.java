// Stand-in for Minecraft's world border: a square around the origin, the game's full size.
package net.minecraft.world.level.border;

import net.minecraft.world.level.ChunkPos;

public class WorldBorder {
    /**
     * Fixed here; Minecraft's border can be resized and moved.
     */
    private final double size = 5.9999968E7;

    /** Whether the whole chunk lies inside the border. */
    public boolean isWithinBounds(ChunkPos pos) {
        return Math.max(Math.abs(pos.getMinBlockX()), Math.abs(pos.getMinBlockX() + 16)) <= size / 2
                && Math.max(Math.abs(pos.getMinBlockZ()), Math.abs(pos.getMinBlockZ() + 16)) <= size / 2;
    }
}
