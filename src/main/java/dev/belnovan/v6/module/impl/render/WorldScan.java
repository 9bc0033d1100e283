package dev.belnovan.v6.module.impl.render;

import dev.belnovan.v6.Belnovan;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/**
 * Reads chunk sections around a point on the integrated server and reports which of a
 * set of blocks were found where.
 *
 * <h2>Pacing</h2>
 *
 * <p>Work is budgeted per tick, and the number of chunk loads in flight is scaled by the
 * measured server TPS, so the scan backs off on a struggling server and speeds up where
 * there is headroom.
 */
final class WorldScan {

    /** Never allow more chunks in flight than this, whatever the ramp says. */
    private static final int MAX_LOADING = 24;
    /** Ticks between pace checks and allowance changes. */
    private static final int PACE_TICKS = 20;
    private static final long BUDGET_NS = 3_000_000;
    /** Cap on the positions kept for one chunk. */
    private static final int MAX_PER_CHUNK = 768;

    /** The current search, or null when nothing should be scanned. */
    private volatile @Nullable Request request;

    record Request(ResourceKey<Level> dimension, Set<Block> targets, int version, int centerX, int centerZ, int radius) {}

    /** Found blocks for one chunk: flat arrays instead of {@code BlockPos}. */
    record Hits(long[] positions, Block[] blocks) {}

    private final Map<Long, Hits> results = new ConcurrentHashMap<>();
    private volatile int scanned;
    private volatile int total;
    private volatile @Nullable String error;

    private final Long2ObjectOpenHashMap<CompletableFuture<?>> loading = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet done = new LongOpenHashSet();
    private @Nullable ResourceKey<Level> dimension;
    private int version = -1;
    private int[] offsets = new int[0];
    private int offsetsRadius = -1;
    private int cursor;
    private int centerX = Integer.MIN_VALUE;
    private int centerZ = Integer.MIN_VALUE;
    private int allowed = 4;
    private int paceTicks;
    private long paceStart;

    void request(@Nullable Request next) {
        this.request = next;
    }

    Map<Long, Hits> results() {
        return results;
    }

    int scanned() {
        return scanned;
    }

    int total() {
        return total;
    }

    @Nullable String takeError() {
        String e = error;
        error = null;
        return e;
    }

    /**
     * Advances the scan by up to {@link #BUDGET_NS}: reads finished loads and starts a
     * few more. Only runs on an integrated server.
     */
    void serverTick(MinecraftServer server) {
        if (!(server instanceof IntegratedServer)) return;
        Request r = request;
        ServerLevel level = r == null ? null : server.getLevel(r.dimension());
        if (r == null || level == null) {
            if (dimension != null || !results.isEmpty()) clear();
            return;
        }
        if (r.version() != version || !r.dimension().equals(dimension)) {
            clear();
            version = r.version();
            dimension = r.dimension();
        }
        try {
            step(level, r);
        } catch (RuntimeException e) {
            // Stop the scan instead of failing the server tick.
            Belnovan.LOGGER.error("Block ESP's World Scan hit an error and stopped", e);
            error = e.getClass().getSimpleName();
            request = null;
            clear();
        }
    }

    private void clear() {
        loading.clear();
        done.clear();
        results.clear();
        dimension = null;
        version = -1;
        cursor = 0;
        centerX = Integer.MIN_VALUE;
        centerZ = Integer.MIN_VALUE;
        scanned = 0;
        total = 0;
    }

    private void step(ServerLevel level, Request r) {
        long start = System.nanoTime();
        pace(start);
        ensureOffsets(r.radius());

        if (r.centerX() != centerX || r.centerZ() != centerZ) {
            centerX = r.centerX();
            centerZ = r.centerZ();
            cursor = 0;
            int keep = r.radius() + 2;
            results.keySet().removeIf(k -> outside(k, keep));
            done.removeIf(k -> outside(k, keep));
        }

        // First, collect whatever finished loading, freeing their load slots.
        ObjectIterator<Long2ObjectMap.Entry<CompletableFuture<?>>> it = loading.long2ObjectEntrySet().fastIterator();
        while (it.hasNext()) {
            Long2ObjectMap.Entry<CompletableFuture<?>> entry = it.next();
            if (!entry.getValue().isDone()) continue;
            long key = entry.getLongKey();
            it.remove();
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
            if (chunk != null) read(level, chunk, key, r.targets());
            done.add(key);
        }

        // Then start new ones. No blocking load: this is the hot path.
        int count = offsets.length / 2;
        while (cursor < count && loading.size() < allowed) {
            if (System.nanoTime() - start >= BUDGET_NS) break;
            int x = centerX + offsets[cursor * 2];
            int z = centerZ + offsets[cursor * 2 + 1];
            cursor++;
            long key = ChunkPos.pack(x, z);
            if (done.contains(key) || loading.containsKey(key)) continue;

            LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
            if (chunk != null) {
                read(level, chunk, key, r.targets());
                done.add(key);
                continue;
            }
            ChunkPos pos = new ChunkPos(x, z);
            if (!level.getWorldBorder().isWithinBounds(pos)) {
                done.add(key); // outside the world border: skip for good
                continue;
            }
            // Request the load; the chunk is read once the future completes.
            loading.put(key, level.getChunkSource().addTicketAndLoadWithRadius(TicketType.PLAYER_SPAWN, pos, 0));
        }

        int read = 0;
        for (int i = 0; i < count; i++) {
            if (done.contains(ChunkPos.pack(centerX + offsets[i * 2], centerZ + offsets[i * 2 + 1]))) read++;
        }
        total = count;
        scanned = read;
    }

    /** Backs off when the server is struggling and ramps up when it has room. */
    private void pace(long now) {
        if (paceTicks == 0) paceStart = now;
        if (++paceTicks <= PACE_TICKS) return;
        double tps = PACE_TICKS / ((now - paceStart) / 1e9);
        if (tps < 10) {
            allowed = Math.max(1, allowed / 2);
        } else if (tps >= 15 && tps <= 20.5) {
            allowed = Math.min(MAX_LOADING, allowed + 2);
        }
        paceTicks = 0;
    }

    private boolean outside(long key, int radius) {
        return Math.abs(ChunkPos.getX(key) - centerX) > radius || Math.abs(ChunkPos.getZ(key) - centerZ) > radius;
    }

    private void read(ServerLevel level, LevelChunk chunk, long key, Set<Block> targets) {
        Hits hits = find(level, chunk, ChunkPos.getX(key), ChunkPos.getZ(key), targets);
        if (hits == null) {
            results.remove(key);
        } else {
            // Replaced as a whole, so readers never see a half-read chunk.
            results.put(key, hits);
        }
    }

    /**
     * Collects every position in the chunk whose block is one of {@code targets}. Checks
     * each section's palette first, so sections without any target are skipped cheaply.
     */
    private static @Nullable Hits find(LevelHeightAccessor height, LevelChunk chunk, int chunkX, int chunkZ, Set<Block> targets) {
        LongArrayList positions = null;
        List<Block> blocks = null;
        LevelChunkSection[] sections = chunk.getSections();
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        scan:
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section == null || section.hasOnlyAir()) continue;
            if (!section.maybeHas(state -> targets.contains(state.getBlock()))) continue;
            int baseY = height.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        Block block = section.getBlockState(x, y, z).getBlock();
                        if (!targets.contains(block)) continue;
                        if (positions == null) {
                            positions = new LongArrayList();
                            blocks = new ArrayList<>();
                        }
                        positions.add(BlockPos.asLong(baseX + x, baseY + y, baseZ + z));
                        blocks.add(block);
                        if (positions.size() >= MAX_PER_CHUNK) {
                            break scan;
                        }
                    }
                }
            }
        }
        return positions == null ? null : new Hits(positions.toLongArray(), blocks.toArray(new Block[0]));
    }

    /** Chunk offsets from the centre, nearest first. */
    private void ensureOffsets(int radius) {
        if (radius == offsetsRadius) return;
        List<int[]> list = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) list.add(new int[]{dx, dz});
        }
        list.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        offsets = new int[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            offsets[i * 2] = list.get(i)[0];
            offsets[i * 2 + 1] = list.get(i)[1];
        }
        offsetsRadius = radius;
        cursor = 0;
    }
}
