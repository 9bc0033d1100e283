// Stand-in for Minecraft's server chunk cache: which of the level's chunks are loaded. A ticket's
// load is done on the server's next tick (a chunk never made is made empty).
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final LongSet loaded = new LongOpenHashSet();
    private final Map<Long, CompletableFuture<LevelChunk>> loading = new LinkedHashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded, else null. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.contains(ChunkPos.pack(x, z)) ? level.getChunk(x, z) : null;
    }

    /** Loads the chunks within the radius of the position; the future ends with the centre one. */
    public CompletableFuture<?> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        // The ticket type is ignored and a loaded chunk is never unloaded here, whereas Minecraft
        // holds the chunks loaded through a ticket of that type.
        for (int x = pos.x() - radius; x <= pos.x() + radius; x++)
            for (int z = pos.z() - radius; z <= pos.z() + radius; z++)
                if (!loaded.contains(ChunkPos.pack(x, z))) loading.computeIfAbsent(ChunkPos.pack(x, z), k -> new CompletableFuture<>());
        LevelChunk now = getChunkNow(pos.x(), pos.z());
        return now != null ? CompletableFuture.completedFuture(now) : loading.get(pos.toLong());
    }

    /** Stand-in: the loads asked for finish. */
    void tick() {
        Map<Long, CompletableFuture<LevelChunk>> done = new LinkedHashMap<>(loading);
        loading.clear();
        done.forEach((key, future) -> {
            loaded.add((long) key);
            future.complete(level.loadChunk(ChunkPos.getX(key), ChunkPos.getZ(key)));
        });
    }
}
