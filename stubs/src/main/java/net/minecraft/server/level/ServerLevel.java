// Stand-in for Minecraft's server level: the world a single-player server runs. Its chunks are the
// saved world; the chunk cache says which are loaded.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final WorldBorder worldBorder = new WorldBorder();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    /** Stand-in: one server tick of the level. */
    public void tick() {
        chunkSource.tick();
        tickTime();
    }
}
