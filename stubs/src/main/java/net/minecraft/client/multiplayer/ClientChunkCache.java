// Stand-in for Minecraft's client chunk cache: the loaded chunks of the client level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;

    ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** Null when the chunk isn't loaded. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) { return level.getChunk(x, z); }

    /**
     * Load is ignored in both getChunk forms here; with load true Minecraft returns an empty chunk
     * rather than null.
     */
    public LevelChunk getChunk(int x, int z, boolean load) { return level.getChunk(x, z); }

    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
}
