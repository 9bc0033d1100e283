/*
 * Each client tick scans a fixed number of loaded chunks around the player, nearest first, and
 * records the positions of the chosen blocks in a per-chunk map. Every few ticks that map is
 * reduced to the nearest N positions within range and published as an immutable list, which the
 * render callback reads to draw boxes and tracer lines. In singleplayer, an optional World Scan
 * sends a request to a WorldScan object driven by server ticks, and its hits for chunks the client
 * has not loaded are merged during the same rebuild. Block changes passed to onBlockChanged patch
 * the map directly and force a rebuild on the next tick. Enabling or disabling clears all of this
 * state.
 */
package dev.belnovan.v6.module.impl.render;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.setting.BlockListSetting;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Highlights blocks in a configurable list through walls, with fill, outline, and tracers from the camera. */
public final class BlockEsp extends Module {

    /** Chunks scanned per client tick. */
    private static final int CHUNKS_PER_TICK = 12;
    /**
     * Cap on hits stored for one chunk; scanChunk stops at the 768th match in section index order,
     * so any further matches in that chunk are dropped until it is rescanned.
     */
    private static final int MAX_PER_CHUNK = 768;

    /** Ticks between rebuilds of the rendered set. */
    private static final int REFRESH_TICKS = 4;

    /**
     * Supplies the target blocks, a version counter that tick compares to notice edits, and the
     * per-block color used in render.
     */
    private final BlockListSetting blocks = add(
            new BlockListSetting("Blocks", Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.ANCIENT_DEBRIS));
    /**
     * Radius in blocks; tick turns it into a chunk reach with ceil(range / 16), so 64 gives 4
     * chunks and 65 gives 5, and rebuildVisible uses it as a spherical distance limit.
     */
    private final NumberSetting range = add(new NumberSetting("Range", 64, 8, 256, 1, " m"));
    private final BoolSetting worldScan = add(new BoolSetting("World Scan", false));
    /**
     * In chunks; used for the server request and, in rebuildVisible, as a horizontal limit of
     * radius * 16 + 8 blocks, so 16 gives 264.
     */
    private final NumberSetting scanRadius = add(new NumberSetting("Radius", 16, 4, 32, 1, " chunks"));
    private final BoolSetting fill = add(new BoolSetting("Fill", true));
    /**
     * Percentage applied to the block color's alpha for the fill; 0 turns the fill off entirely in
     * render.
     */
    private final NumberSetting fillOpacity = add(new NumberSetting("Fill Opacity", 25, 0, 100, 1, "%"));
    private final BoolSetting outline = add(new BoolSetting("Outline", true));
    private final NumberSetting outlineWidth = add(new NumberSetting("Outline Width", 2, 0.5, 6, 0.1, ""));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", true));
    private final NumberSetting tracerOpacity = add(new NumberSetting("Tracer Opacity", 80, 5, 100, 1, "%"));
    private final NumberSetting tracerWidth = add(new NumberSetting("Tracer Width", 1.5, 0.5, 6, 0.1, ""));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", true));
    /**
     * Upper bound on the size of the distance heap, and therefore on the number of highlighted
     * blocks.
     */
    private final NumberSetting maxBlocks = add(new NumberSetting("Max Blocks", 512, 16, 4096, 16, ""));

    /** chunk key → found block positions (packed longs) in that chunk. */
    private final Long2ObjectOpenHashMap<long[]> found = new Long2ObjectOpenHashMap<>();
    /**
     * Reference-based set copied from the block list whenever its version changes; the scan,
     * onBlockChanged and rebuildVisible all test membership against it.
     */
    private final Set<Block> targets = new ReferenceOpenHashSet<>();
    /**
     * Handed to section.maybeHas so that whole sections whose contents rule out every target are
     * skipped without reading their blocks.
     */
    private final Predicate<BlockState> isTarget = state -> targets.contains(state.getBlock());
    /** Filtered, nearest-N result swapped wholesale for the render thread to iterate. */
    private volatile List<Target> visible = List.of();

    /**
     * This field and scannedVersion record what the cached hits were gathered for; reset nulls the
     * level, so the next tick always clears and reloads the targets.
     */
    private ClientLevel scannedLevel;
    private int scannedVersion = -1;
    /**
     * Flattened (dx, dz) pairs, two ints per chunk; offsetsRadius starts at -1, which never equals
     * the radius tick passes (at least 1), so the first call always builds them.
     */
    private int[] offsets = new int[0];
    private int offsetsRadius = -1;
    /**
     * Round-robin position into the offset pairs, kept below the pair count by modulo.
     */
    private int cursor;
    /**
     * Counts down once per tick; setting it to 0 makes the next tick rebuild the visible list.
     */
    private int refreshTimer;
    /**
     * Never cleared, so a missing gizmo collector is logged only once per instance.
     */
    private boolean warnedNoCollector;
    /** Singleplayer-only scan of chunks through the integrated server. */
    private final WorldScan scanner = new WorldScan();
    /**
     * Last request sent to the scanner; null means no scan is running, and both worldScanProgress
     * and rebuildVisible check it before touching scanner results.
     */
    private WorldScan.@Nullable Request scanRequest;
    /**
     * Set once the completion notice is shown, so it is not shown again while the request keeps
     * the same blocks, radius and dimension.
     */
    private boolean scanAnnounced;
    private boolean warnedNotSingleplayer;

    /**
     * The listeners are registered once and stay registered; the client-side ones check isEnabled
     * on each call, so disabling only stops their work.
     */
    public BlockEsp() {
        super("Block ESP", "Highlights blocks through walls", Category.RENDER);
        fillOpacity.visibleWhen(fill::enabled);
        outlineWidth.visibleWhen(outline::enabled);
        tracerOpacity.visibleWhen(tracers::enabled);
        tracerWidth.visibleWhen(tracers::enabled);
        range.visibleWhen(() -> !worldScan.enabled());
        scanRadius.visibleWhen(worldScan::enabled);
        scanRadius.indent();
        // Runs on every server tick regardless of the module state; reset sends request(null) so
        // the scanner is told to stop when the module is toggled.
        ServerTickEvents.END_SERVER_TICK.register(scanner::serverTick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isEnabled()) tick(client);
        });
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            if (isEnabled()) render(context);
        });
    }

    @Override
    protected void onEnable() {
        // Starts from empty state so nothing from an earlier session is drawn before the first
        // rescan.
        reset();
    }

    @Override
    protected void onDisable() {
        reset();
    }

    /**
     * Leaves offsets and refreshTimer alone; nulling scannedLevel makes the next tick reload the
     * targets and zero the timer anyway.
     */
    private void reset() {
        found.clear();
        visible = List.of();
        scanner.request(null);
        scanRequest = null;
        scanAnnounced = false;
        scannedLevel = null;
        scannedVersion = -1;
        cursor = 0;
    }

    private void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            reset();
            return;
        }
        // A new level or an edited block list invalidates every cached hit, so scanning restarts
        // from the nearest chunk and a rebuild happens this tick.
        if (level != scannedLevel || blocks.version() != scannedVersion) {
            found.clear();
            cursor = 0;
            scannedLevel = level;
            scannedVersion = blocks.version();
            targets.clear();
            targets.addAll(blocks.get());
            refreshTimer = 0;
        }
        // Returns before updateWorldScan and the chunk loop, so an empty list costs no scanning.
        if (targets.isEmpty()) {
            visible = List.of();
            return; // no point walking every chunk for an empty list
        }
        // World Scan uses its own chunk radius; either way the client-side scan stays
        // within the render distance.
        int reach = worldScan.enabled()
                ? scanRadius.getInt()
                : (int) Math.ceil(range.getDouble() / 16.0);
        // The reach is clamped to the render distance and to at least 1: range 64 gives 4 chunks,
        // and a scan radius of 32 with render distance 12 gives 12.
        int radius = Math.max(1, Math.min(reach, mc.options.getEffectiveRenderDistance()));
        updateWorldScan(mc, level, player);
        ensureOffsets(radius);

        // Shifting right by 4 gives the chunk coordinate and rounds toward negative infinity, so
        // block -1 lands in chunk -1.
        int centerX = player.getBlockX() >> 4;
        int centerZ = player.getBlockZ() >> 4;
        int count = offsets.length / 2;
        // With radius 4 there are 81 chunks, so a full pass takes 7 ticks at 12 chunks per tick.
        for (int i = 0; i < CHUNKS_PER_TICK && count > 0; i++) {
            int index = (cursor % count) * 2;
            cursor = (cursor + 1) % count;
            scanChunk(level, centerX + offsets[index], centerZ + offsets[index + 1]);
        }
        // Drops entries more than radius + 1 chunks from the player's chunk; with radius 4 around
        // chunk 0, chunks -5 to 5 are kept, so the outer ring stays cached until the player moves
        // farther.
        for (var it = found.long2ObjectEntrySet().fastIterator(); it.hasNext(); ) {
            long key = it.next().getLongKey();
            if (Math.abs(ChunkPos.getX(key) - centerX) > radius + 1
                    || Math.abs(ChunkPos.getZ(key) - centerZ) > radius + 1) {
                it.remove();
            }
        }

        // Rebuilds every REFRESH_TICKS ticks, or on the next tick after something sets the timer
        // to 0.
        if (--refreshTimer <= 0) {
            refreshTimer = REFRESH_TICKS;
            rebuildVisible(level, player.getEyePosition());
        }
    }

    /** Drives the background server-side World Scan if it applies. */
    private void updateWorldScan(Minecraft mc, ClientLevel level, LocalPlayer player) {
        // A scanner error switches the setting off; the on flag below then comes out false and the
        // stop request is sent in this same call.
        String error = scanner.takeError();
        if (error != null) {
            worldScan.set(false);
            Notifications.show(name(), "World Scan stopped after an error", Theme.ACCENT, true);
        }
        // The not-singleplayer notice is shown once; the flag is cleared whenever a singleplayer
        // server is present, so it can show again after the next switch to multiplayer.
        boolean on = worldScan.enabled() && !targets.isEmpty();
        if (on && !mc.hasSingleplayerServer()) {
            if (!warnedNotSingleplayer) {
                warnedNotSingleplayer = true;
                Notifications.show(name(), "World Scan only works in singleplayer", Theme.ACCENT, false);
            }
            on = false;
        } else if (mc.hasSingleplayerServer()) {
            warnedNotSingleplayer = false;
        }
        // request(null) is sent only on the transition from a live request, not on every tick.
        if (!on) {
            if (scanRequest != null) {
                scanRequest = null; // send the explicit stop
                scanner.request(null);
            }
            return;
        }

        // The scan is centered on the player's chunk, in the same chunk coordinates as tick uses.
        int centerX = player.getBlockX() >> 4;
        int centerZ = player.getBlockZ() >> 4;
        int radius = scanRadius.getInt();
        // Only a change of blocks, radius or dimension re-arms the completion notice; moving to
        // another chunk sends a new request below without announcing again.
        WorldScan.Request current = scanRequest;
        if (current == null
                || current.version() != blocks.version()
                || current.radius() != radius
                || !current.dimension().equals(level.dimension())) {
            scanAnnounced = false;
        }
        // Any change, including the center chunk, replaces the request; Set.copyOf hands the
        // scanner an unmodifiable snapshot, so later edits to targets do not reach it.
        if (current == null
                || current.version() != blocks.version()
                || current.centerX() != centerX
                || current.centerZ() != centerZ
                || current.radius() != radius
                || !current.dimension().equals(level.dimension())) {
            scanRequest = new WorldScan.Request(level.dimension(), Set.copyOf(targets),
                    blocks.version(), centerX, centerZ, radius);
            scanner.request(scanRequest);
        }

        // Announces once the scanned count reaches a nonzero total, summing the positions over all
        // result chunks.
        int total = scanner.total();
        if (!scanAnnounced && total > 0 && scanner.scanned() >= total) {
            scanAnnounced = true;
            int count = 0;
            for (WorldScan.Hits hits : scanner.results().values()) count += hits.positions().length;
            Notifications.show(name(),
                    "World Scan done: " + count + (count == 1 ? " block" : " blocks")
                            + " within " + radius + " chunks",
                    Theme.ACCENT, false);
        }
    }

    /** (scanned, total) for the settings row's progress readout; {0,0} when idle. */
    public int[] worldScanProgress() {
        // Returns a new two-element array on each call, so callers may keep or change it.
        return scanRequest == null
                ? new int[]{0, 0}
                : new int[]{scanner.scanned(), scanner.total()};
    }

    /** Chunk offsets within the radius, nearest first so budgets are spent close to the player. */
    private void ensureOffsets(int radius) {
        // Builds every offset in the (2r+1) by (2r+1) square, sorted by squared distance; for r =
        // 1 the center comes first, then the four edges at 1, then the corners at 2, and ties keep
        // the stable sort's dx-then-dz order. Resetting the cursor restarts the sweep from the
        // center.
        if (radius == offsetsRadius) return;
        List<int[]> list = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                list.add(new int[]{dx, dz});
            }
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

    /**
     * Passing false means an unloaded chunk is not loaded, and its cached entry is removed
     * instead.
     */
    private void scanChunk(ClientLevel level, int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
        if (chunk == null) {
            found.remove(key);
            return;
        }
        LongArrayList hits = null;
        LevelChunkSection[] sections = chunk.getSections();
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        scan:
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // skip sections that can't contain any target block
            if (section == null || section.hasOnlyAir() || !section.maybeHas(isTarget)) {
                continue;
            }
            // Section indices count up from the bottom of the level, so the index must be mapped
            // to a section Y before adding the local y.
            int baseY = level.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (targets.contains(section.getBlockState(x, y, z).getBlock())) {
                            if (hits == null) hits = new LongArrayList();
                            hits.add(BlockPos.asLong(baseX + x, baseY + y, baseZ + z));
                            // The labeled break leaves all three block loops and the section loop
                            // together.
                            if (hits.size() >= MAX_PER_CHUNK) break scan;
                        }
                    }
                }
            }
        }
        // Chunks without hits are removed, so the map only holds non-empty arrays.
        if (hits == null) found.remove(key);
        else found.put(key, hits.toLongArray());
    }

    /** Instant update on block change, so broken ores stop rendering without waiting for a scan. */
    public void onBlockChanged(BlockPos pos, BlockState state) {
        // Finds the position by a linear search of its chunk's array, then either appends it or
        // removes it. Removing index 1 from [a, b, c] copies a, then c into slot 1. Appending does
        // not apply MAX_PER_CHUNK. Either change zeroes refreshTimer, so the next tick rebuilds.
        if (!isEnabled() || targets.isEmpty()) return;
        long key = ChunkPos.pack(pos);
        long packed = pos.asLong();
        long[] current = found.get(key);
        boolean wanted = targets.contains(state.getBlock());
        int index = -1;
        if (current != null) {
            for (int i = 0; i < current.length; i++) {
                if (current[i] == packed) {
                    index = i;
                    break;
                }
            }
        }
        if (wanted && index < 0) {
            long[] next = current == null ? new long[1] : Arrays.copyOf(current, current.length + 1);
            next[next.length - 1] = packed;
            found.put(key, next);
        } else if (!wanted && index >= 0) {
            if (current.length == 1) {
                found.remove(key);
            } else {
                long[] next = new long[current.length - 1];
                System.arraycopy(current, 0, next, 0, index);
                System.arraycopy(current, index + 1, next, index, current.length - index - 1);
                found.put(key, next);
            }
        } else return;
        refreshTimer = 0;
    }

    /**
     * Distances are measured from block centers to the eye; the reversed comparator keeps the
     * farthest kept entry at the heap head, and a nearer candidate replaces it once the heap is
     * full.
     */
    private void rebuildVisible(ClientLevel level, Vec3 eye) {
        // World Scan covers whole chunk columns, so its range is measured on the horizontal plane only.
        boolean column = worldScan.enabled();
        double maxDist = column ? scanRadius.getInt() * 16.0 + 8.0 : range.getDouble();
        double maxDist2 = maxDist * maxDist;
        int limit = maxBlocks.getInt();
        // Max-heap by distance keeps only the nearest `limit` without sorting the whole set.
        // Each entry is (packedPos, distBits, blockId) where blockId < 0 means "resolve the real
        // block + shape from the client level" (the chunked pass) and blockId >= 0 means the
        // background pass already resolved the block and a full-block box is used
        // (the world-scan pass, whose blocks are in unloaded chunks with no level to query).
        PriorityQueue<long[]> heap = new PriorityQueue<>(Math.min(limit, 1024) + 1,
                (a, b) -> Long.compare(b[1], a[1]));
        for (long[] data : found.values()) {
            for (long packed : data) {
                double dx = BlockPos.getX(packed) + 0.5 - eye.x;
                double dy = BlockPos.getY(packed) + 0.5 - eye.y;
                double dz = BlockPos.getZ(packed) + 0.5 - eye.z;
                double d2 = dx * dx + dy * dy + dz * dz;
                if ((column ? dx * dx + dz * dz : d2) > maxDist2) continue;
                // The squared distance is never negative, and non-negative doubles order the same
                // as their raw long bits, so the bits serve as the sort key.
                long dist = Double.doubleToLongBits(d2);
                if (heap.size() < limit) {
                    heap.add(new long[]{packed, dist, -1});
                } else if (dist < heap.peek()[1]) {
                    heap.poll();
                    heap.add(new long[]{packed, dist, -1});
                }
            }
        }
        // World-scan results, only for chunks the client doesn't have loaded; loaded chunks
        // are covered by the chunked pass above.
        if (scanRequest != null) {
            // Loaded chunks are skipped because the chunk pass above already reports them with
            // their real shapes.
            for (Map.Entry<Long, WorldScan.Hits> entry : scanner.results().entrySet()) {
                long key = entry.getKey();
                if (level.getChunkSource().getChunk(
                        ChunkPos.getX(key), ChunkPos.getZ(key), ChunkStatus.FULL, false) != null) {
                    continue;
                }
                WorldScan.Hits hits = entry.getValue();
                for (int i = 0; i < hits.positions().length; i++) {
                    long packed = hits.positions()[i];
                    double dx = BlockPos.getX(packed) + 0.5 - eye.x;
                    double dy = BlockPos.getY(packed) + 0.5 - eye.y;
                    double dz = BlockPos.getZ(packed) + 0.5 - eye.z;
                    double d2 = dx * dx + dy * dy + dz * dz;
                    if ((column ? dx * dx + dz * dz : d2) > maxDist2) continue;
                    long dist = Double.doubleToLongBits(d2);
                    long id = BuiltInRegistries.BLOCK.getId(hits.blocks()[i]);
                    if (heap.size() < limit) {
                        heap.add(new long[]{packed, dist, id});
                    } else if (dist < heap.peek()[1]) {
                        heap.poll();
                        heap.add(new long[]{packed, dist, id});
                    }
                }
            }
        }

        // Targets come out in heap iteration order, not sorted by distance.
        List<Target> result = new ArrayList<>(heap.size());
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (long[] entry : heap) {
            mutable.set(entry[0]);
            // Scanner entries get a full-block box, and are dropped if their block has since left
            // the target list.
            if (entry[2] >= 0) {
                Block block = BuiltInRegistries.BLOCK.byId((int) entry[2]);
                if (!targets.contains(block)) continue;
                AABB box = new AABB(mutable.immutable());
                result.add(new Target(box.inflate(0.002), box.getCenter(), block));
                continue;
            }
            // Chunk entries re-read the live state, so a position whose block changed since the
            // scan is dropped here; an empty shape falls back to a full-block box.
            BlockState state = level.getBlockState(mutable);
            if (!targets.contains(state.getBlock())) continue; // stale entry raced a block change
            BlockPos pos = mutable.immutable();
            VoxelShape shape = state.getShape(level, pos);
            AABB box = shape.isEmpty() ? new AABB(pos) : shape.bounds().move(pos);
            result.add(new Target(box.inflate(0.002), box.getCenter(), state.getBlock()));
        }
        // The list is replaced whole, so a reader always sees a complete earlier or later result,
        // never a partly built one.
        visible = Collections.unmodifiableList(result);
    }

    /**
     * Reads visible once, so the whole frame draws from a single snapshot.
     */
    private void render(LevelRenderContext context) {
        List<Target> targets = visible;
        if (targets.isEmpty()) {
            return;
        }
        CameraRenderState camera = context.levelState().cameraRenderState;
        if (!camera.initialized) {
            return;
        }
        // Fill needs both the toggle and a nonzero opacity; the box style is built only if fill or
        // outline is on.
        boolean drawFill = fill.enabled() && fillOpacity.getFloat() > 0;
        boolean drawOutline = outline.enabled();
        boolean drawBoxes = drawFill || drawOutline;
        boolean drawTracers = tracers.enabled();
        float fillScale = fillOpacity.getFloat() / 100f;
        float tracerScale = tracerOpacity.getFloat() / 100f;
        float width = outlineWidth.getFloat();
        // Styles are shared by all targets of the same block within one frame.
        Map<Block, GizmoStyle> styles = new IdentityHashMap<>();
        // Tracers leave from one block ahead of the camera along its view direction.
        Vector3f forward = camera.orientation.transform(new Vector3f(0, 0, -1));
        // The tracer origin is one unit along the camera's forward vector from the camera
        // position.
        Vec3 start = camera.pos.add(forward.x(), forward.y(), forward.z());
        try {
            for (Target target : targets) {
                int base = blocks.color(target.block());
                // Blocks whose color has zero alpha are not drawn at all.
                if (ColorUtil.alpha(base) == 0) {
                    continue;
                }
                if (drawBoxes) {
                    // Fill alpha is the color alpha times the opacity, at least 1: alpha 255 at
                    // 25% gives round(63.75) = 64, and alpha 2 at 10% rounds to 0 and is raised to
                    // 1. A disabled part uses color 0.
                    GizmoStyle style = styles.computeIfAbsent(target.block(), b -> new GizmoStyle(
                            drawOutline ? base : 0,
                            width,
                            drawFill ? ColorUtil.withAlpha(base,
                                    Math.max(1, Math.round(ColorUtil.alpha(base) * fillScale))) : 0));
                    GizmoProperties box = Gizmos.cuboid(target.box(), style);
                    if (throughWalls.enabled()) {
                        // Through Walls affects only boxes; tracer lines below are always drawn on
                        // top.
                        box.setAlwaysOnTop();
                    }
                }
                if (drawTracers) {
                    // Tracer alpha is scaled without a floor, so alpha 255 at 80% gives 204.
                    int tracer = ColorUtil.withAlpha(base, Math.round(ColorUtil.alpha(base) * tracerScale));
                    Gizmos.line(start, target.center(), tracer, tracerWidth.getFloat()).setAlwaysOnTop();
                }
            }
        } catch (IllegalStateException e) { // no gizmo collector available this frame
            // The failure is logged only the first time, and the frame is left partly drawn.
            if (!warnedNoCollector) {
                warnedNoCollector = true;
                Belnovan.LOGGER.warn("Block ESP could not draw this frame", e);
            }
        }
    }

    /**
     * Box is the block's shape bounds grown by 0.002, center is the middle of the bounds before
     * growing, and block selects the color.
     */
    private record Target(AABB box, Vec3 center, Block block) {}
}
