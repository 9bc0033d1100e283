package dev.belnovan.v6.module.impl.world;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.DiscoveryCards;
import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.render.WorldProjector;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ColorSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class StashFinder extends Module {
    private static final Identifier CHEST_ICON = Belnovan.id("textures/gui/icon/chest.png");

    private static final int LINK_DISTANCE = 6;
    private static final double ROOM_MERGE_GAP = 10.0;
    private static final double STRUCTURE_RADIUS = 12.0;
    private static final double UNDERGROUND_SHARE = 0.8;
    private static final int SCAN_INTERVAL = 20;

    private static final int DEEPSLATE_TOP = 0;

    /** How far a stash room may reach from its outermost chest. */
    private static final int ROOM_REACH_SIDE = 10;
    private static final int ROOM_REACH_UP = 9;
    private static final int ROOM_REACH_DOWN = 3;
    private static final int ROOM_CELL_BUDGET = 120_000;
    private static final int ROOM_MAX_STEPS = 8;
    private static final int ROOM_REFRESH_SCANS = 10;
    private static final int MAX_CONTAINER_BOXES = 1500;
    private static final long CARD_TIME = 7000L;

    private final ModeSetting layer = add(new ModeSetting("Layer", "Deepslate", "Deepslate", "Any Depth"));
    private final NumberSetting minStorage = add(new NumberSetting("Min Storage", 10, 3, 100, 1, ""));
    private final NumberSetting minDepth = add(new NumberSetting("Min Depth", 6, 1, 40, 1, " m"));
    private final ColorSetting color = add(new ColorSetting("Color", 0xFFFFC23C));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", true));
    private final BoolSetting showContainers = add(new BoolSetting("Show Containers", false));
    private final BoolSetting ignoreStructures = add(new BoolSetting("Ignore Structures", true));
    private final BoolSetting card = add(new BoolSetting("Card", true));
    private final ColorSetting cardTint = add(new ColorSetting("Card Tint", 0xB4100E18));
    private final BoolSetting chatAlert = add(new BoolSetting("Chat Alert", true));

    private volatile List<Stash> stashes = List.of();
    private final LongSet alertedContainers = new LongOpenHashSet();
    private final Long2ObjectOpenHashMap<Room> roomCache = new Long2ObjectOpenHashMap<>();
    private ClientLevel scannedLevel;
    private int timer;
    private int scanCount;

    public StashFinder() {
        super("Stash Finder", "Finds stashes hidden in the deepslate", Category.WORLD);
        cardTint.setLabel("Tint");
        cardTint.visibleWhen(card::enabled);
        cardTint.indent();
        showContainers.setLabel("Containers");
        ignoreStructures.setLabel("Skip Spawners");

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Counts down once per client tick and scans on the tick it reaches zero, so a scan
            // runs every SCAN_INTERVAL (20) ticks. Since onEnable resets the timer to 0, the first
            // scan runs on the next tick.
            if (!isEnabled() || --timer > 0) return;
            timer = SCAN_INTERVAL;
            scan(client);
        });

        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            if (isEnabled()) drawBoxes(context);
        });

        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                Belnovan.id("stash_labels"), (graphics, deltaTracker) -> {
                    if (isEnabled()) drawLabels(graphics);
                });
    }

    @Override
    protected void onEnable() {
        timer = 0;
    }

    @Override
    protected void onDisable() {
        stashes = List.of();
        alertedContainers.clear();
        roomCache.clear();
        scannedLevel = null;
    }

    private static boolean isStorage(Block block) {
        return block instanceof AbstractChestBlock
                || block instanceof BarrelBlock
                || block instanceof ShulkerBoxBlock;
    }

    private static boolean isStructureMarker(Block block) {
        return block instanceof SpawnerBlock
                || block instanceof TrialSpawnerBlock
                || block instanceof VaultBlock;
    }

    private void scan(Minecraft mc) {
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            stashes = List.of();
            return;
        }

        // Block positions only mean something within one level. Alerts and cached rooms from the
        // previous level are dropped so they cannot suppress or distort results in the new one.
        if (level != scannedLevel) {
            alertedContainers.clear();
            roomCache.clear();
            scannedLevel = level;
        }
        scanCount++;

        List<BlockPos> storage = new ArrayList<>();
        List<BlockPos> markers = new ArrayList<>();
        int radius = mc.options.getEffectiveRenderDistance();
        // Shifting by 4 turns a block coordinate into a chunk coordinate, e.g. x = -17 gives chunk
        // -2.
        int centerX = player.getBlockX() >> 4;
        int centerZ = player.getBlockZ() >> 4;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // With the last argument false, chunks that are not already loaded come back as
                // null rather than being loaded.
                LevelChunk chunk = level.getChunkSource().getChunk(centerX + dx, centerZ + dz, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    Block block = blockEntity.getBlockState().getBlock();
                    if (isStorage(block)) storage.add(blockEntity.getBlockPos());
                    else if (isStructureMarker(block)) markers.add(blockEntity.getBlockPos());
                }
            }
        }

        List<Stash> found = new ArrayList<>();
        for (List<BlockPos> group : mergeRooms(cluster(storage))) {
            Stash stash = evaluate(level, group, markers);
            if (stash != null) found.add(stash);
        }
        // The list is replaced as a whole and never changed afterwards, so the render callbacks
        // can read a consistent snapshot of the field.
        stashes = List.copyOf(found);

        for (Stash stash : found) announceIfNew(player, stash);
    }

    /**
     * Union-find grouping. Two positions join when they are within LINK_DISTANCE on every axis,
     * and linking is transitive, so a chain of chests forms one group. Every returned group holds
     * at least one position.
     */
    private static List<List<BlockPos>> cluster(List<BlockPos> positions) {
        int n = positions.size();
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) parent[i] = i;

        // The grid cells are LINK_DISTANCE blocks wide. Any partner within LINK_DISTANCE therefore
        // lies in the same or an adjacent cell. For example, x = 5 and x = 11 fall in cells 0 and
        // 1 with a gap of exactly 6, so they link.
        Long2ObjectOpenHashMap<List<Integer>> grid = new Long2ObjectOpenHashMap<>();
        for (int i = 0; i < n; i++) {
            BlockPos pos = positions.get(i);
            grid.computeIfAbsent(cellKey(
                    Math.floorDiv(pos.getX(), LINK_DISTANCE),
                    Math.floorDiv(pos.getY(), LINK_DISTANCE),
                    Math.floorDiv(pos.getZ(), LINK_DISTANCE)), k -> new ArrayList<>()).add(i);
        }

        for (int i = 0; i < n; i++) {
            BlockPos a = positions.get(i);
            int cx = Math.floorDiv(a.getX(), LINK_DISTANCE);
            int cy = Math.floorDiv(a.getY(), LINK_DISTANCE);
            int cz = Math.floorDiv(a.getZ(), LINK_DISTANCE);
            for (int ox = -1; ox <= 1; ox++) {
                for (int oy = -1; oy <= 1; oy++) {
                    for (int oz = -1; oz <= 1; oz++) {
                        List<Integer> cell = grid.get(cellKey(cx + ox, cy + oy, cz + oz));
                        if (cell == null) continue;
                        for (int j : cell) {
                            // Each pair is tested only once, from its lower index.
                            if (j <= i) continue;
                            BlockPos b = positions.get(j);
                            if (Math.abs(a.getX() - b.getX()) <= LINK_DISTANCE
                                    && Math.abs(a.getY() - b.getY()) <= LINK_DISTANCE
                                    && Math.abs(a.getZ() - b.getZ()) <= LINK_DISTANCE) {
                                union(parent, i, j);
                            }
                        }
                    }
                }
            }
        }

        Long2ObjectOpenHashMap<List<BlockPos>> groups = new Long2ObjectOpenHashMap<>();
        for (int i = 0; i < n; i++) {
            groups.computeIfAbsent(find(parent, i), k -> new ArrayList<>()).add(positions.get(i));
        }
        return new ArrayList<>(groups.values());
    }

    /** A "stash" is the whole room it sits in — several chests in one room are still one stash. */
    private static List<List<BlockPos>> mergeRooms(List<List<BlockPos>> groups) {
        List<List<BlockPos>> rooms = new ArrayList<>(groups);
        List<AABB> bounds = new ArrayList<>();
        for (List<BlockPos> group : rooms) bounds.add(boundsOf(group));

        boolean merged = true;
        merging:
        while (merged) {
            merged = false;
            for (int i = 0; i < rooms.size(); i++) {
                for (int j = i + 1; j < rooms.size(); j++) {
                    AABB a = bounds.get(i);
                    AABB b = bounds.get(j);
                    boolean sameHeight = a.minY <= b.maxY + 2 && b.minY <= a.maxY + 2;
                    if (sameHeight && a.inflate(ROOM_MERGE_GAP, 0, ROOM_MERGE_GAP).intersects(b)) {
                        List<BlockPos> joined = new ArrayList<>(rooms.get(i));
                        joined.addAll(rooms.get(j));
                        rooms.set(i, joined);
                        bounds.set(i, a.minmax(b));
                        rooms.remove(j);
                        bounds.remove(j);
                        merged = true;
                        // Restarts the scan from the beginning after each merge, because indices
                        // have shifted and the grown box may now reach rooms that were already
                        // checked. This ends because every merge removes one room.
                        continue merging;
                    }
                }
            }
        }
        return rooms;
    }

    private static AABB boundsOf(List<BlockPos> group) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : group) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        // The maximum corner is exclusive, so the box covers the whole last block.
        return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    private static long cellKey(int x, int y, int z) {
        // Keeps the low 21 bits of each cell coordinate, with negatives in two's complement. Keys
        // stay distinct while cell coordinates lie within ±2^20.
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving: each visited node is pointed at its grandparent, which shortens later
            // lookups.
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        int ra = find(parent, a);
        int rb = find(parent, b);
        // Roots are linked arbitrarily, without rank. Only membership matters.
        if (ra != rb) parent[ra] = rb;
    }

    private Stash evaluate(ClientLevel level, List<BlockPos> group, List<BlockPos> markers) {
        // Groups smaller than Min Storage are rejected before any height lookups.
        if (group.size() < minStorage.getInt()) return null;

        int depth = minDepth.getInt();
        boolean deepslateOnly = layer.is("Deepslate");
        int deepEnough = 0;

        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        for (BlockPos pos : group) {
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
            // WORLD_SURFACE gives one above the topmost block, so surface - 1 is that block's Y.
            // For example, with surface 64 and a chest at y = 50, there are 13 blocks overhead. In
            // Deepslate mode the chest must also be below y = 0.
            if (surface - 1 - pos.getY() >= depth && (!deepslateOnly || pos.getY() < DEEPSLATE_TOP)) deepEnough++;

            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        // At least 80% of the containers must qualify. With 10 containers, 8 are needed.
        if (deepEnough < group.size() * UNDERGROUND_SHARE) return null;

        AABB bounds = new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        if (ignoreStructures.enabled()) {
            // Any spawner, trial spawner or vault within 12 blocks of the container box rejects
            // the whole group.
            AABB near = bounds.inflate(STRUCTURE_RADIUS);
            for (BlockPos marker : markers) {
                if (near.contains(marker.getX() + 0.5, marker.getY() + 0.5, marker.getZ() + 0.5)) return null;
            }
        }

        AABB box = roomFor(level, group, bounds);
        return new Stash(box, List.copyOf(group));
    }

    private AABB roomFor(ClientLevel level, List<BlockPos> group, AABB containerBounds) {
        // Keyed by the container box's minimum corner. The casts are exact because that box was
        // built from block coordinates.
        long key = BlockPos.asLong((int) containerBounds.minX, (int) containerBounds.minY, (int) containerBounds.minZ);
        Room cached = roomCache.get(key);
        // A cached room is reused only if the container count is unchanged and it was traced fewer
        // than 10 scans ago, which is about 200 ticks.
        if (cached != null && cached.containers() == group.size() && scanCount - cached.scan() < ROOM_REFRESH_SCANS) {
            return cached.box();
        }
        AABB box = traceRoom(level, group, containerBounds);
        roomCache.put(key, new Room(group.size(), box, scanCount));
        return box;
    }

    /**
     * Grow a box outward from the stash's containers through every open space
     * within reach, stepping AROUND blocks instead of cutting through them — so
     * walls bound the room and pillars don't fragment it.
     */
    private static AABB traceRoom(ClientLevel level, List<BlockPos> containers, AABB containerBounds) {
        // Limits are inclusive block coordinates. The max side subtracts 1 because the container
        // box's max is exclusive.
        int limitMinX = (int) containerBounds.minX - ROOM_REACH_SIDE;
        int limitMaxX = (int) containerBounds.maxX - 1 + ROOM_REACH_SIDE;
        int limitMinY = (int) containerBounds.minY - ROOM_REACH_DOWN;
        int limitMaxY = (int) containerBounds.maxY - 1 + ROOM_REACH_UP;
        int limitMinZ = (int) containerBounds.minZ - ROOM_REACH_SIDE;
        int limitMaxZ = (int) containerBounds.maxZ - 1 + ROOM_REACH_SIDE;

        LongOpenHashSet visited = new LongOpenHashSet();
        List<BlockPos> frontier = new ArrayList<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        // Duplicate positions enter the frontier only once.
        for (BlockPos pos : containers) {
            if (visited.add(pos.asLong())) frontier.add(pos);
        }

        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // Breadth-first search in layers. The value of step is the distance in moves from the
        // nearest container.
        for (int step = 0; !frontier.isEmpty(); step++) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos pos : frontier) {
                minX = Math.min(minX, pos.getX());
                minY = Math.min(minY, pos.getY());
                minZ = Math.min(minZ, pos.getZ());
                maxX = Math.max(maxX, pos.getX());
                maxY = Math.max(maxY, pos.getY());
                maxZ = Math.max(maxZ, pos.getZ());

                // Cells on the last layer, or reached once the budget is spent, still widen the
                // box but do not expand further. This caps the search at ROOM_MAX_STEPS moves.
                if (step >= ROOM_MAX_STEPS || visited.size() >= ROOM_CELL_BUDGET) continue;

                for (Direction direction : Direction.values()) {
                    probe.setWithOffset(pos, direction);
                    if (probe.getX() < limitMinX || probe.getX() > limitMaxX
                            || probe.getY() < limitMinY || probe.getY() > limitMaxY
                            || probe.getZ() < limitMinZ || probe.getZ() > limitMaxZ) continue;

                    long packed = probe.asLong();
                    if (visited.contains(packed)) continue;

                    BlockState state = level.getBlockState(probe);
                    // A cell counts as open if it holds no fluid and is air, has less than a full
                    // collision cube, or is storage. That lets the trace pass through doors, slabs
                    // and neighbouring chests.
                    boolean open = state.getFluidState().isEmpty()
                            && (state.isAir()
                            || !state.isCollisionShapeFullBlock(level, probe)
                            || isStorage(state.getBlock()));
                    if (open) {
                        visited.add(packed);
                        next.add(probe.immutable());
                    }
                }
            }
            frontier = next;
        }

        // Pads by one block on every side so the surrounding walls are included. The maximum side
        // gets +2 because it is exclusive.
        return new AABB(minX - 1, minY - 1, minZ - 1, maxX + 2, maxY + 2, maxZ + 2);
    }

    /**
     * Marks every container as alerted. If any of them was already alerted, the stash stays
     * silent, so a known stash that gains chests is not announced again. Alerts reset only on
     * disable or a level change.
     */
    private void announceIfNew(LocalPlayer player, Stash stash) {
        boolean known = false;
        for (BlockPos pos : stash.containers()) {
            if (!alertedContainers.add(pos.asLong())) known = true;
        }
        if (known) return;

        Vec3 c = stash.box().getCenter();
        if (card.enabled()) {
            Object2IntOpenHashMap<Block> kinds = new Object2IntOpenHashMap<>();
            for (BlockPos pos : stash.containers()) {
                kinds.addTo(player.level().getBlockState(pos).getBlock(), 1);
            }
            List<DiscoveryCards.Row> rows = new ArrayList<>();
            for (var kind : kinds.object2IntEntrySet()) {
                // Blocks with no item form fall back to a chest icon.
                ItemStack icon = kind.getKey().asItem() == Items.AIR
                        ? new ItemStack(Items.CHEST)
                        : new ItemStack(kind.getKey().asItem());
                rows.add(new DiscoveryCards.Row(icon, kind.getKey().getName().getString(),
                        kind.getIntValue(), color.argb()));
            }
            rows.sort(Comparator.comparingInt(DiscoveryCards.Row::count).reversed());

            int surface = player.level().getHeight(Heightmap.Types.WORLD_SURFACE,
                    (int) Math.floor(c.x), (int) Math.floor(c.z));
            DiscoveryCards.show("Stash Found!",
                    String.format(Locale.ROOT, "X %d  Y %d  Z %d  ·  %d m",
                            Math.round(c.x), Math.round(stash.box().minY + 1), Math.round(c.z),
                            Math.round(c.distanceTo(player.position()))),
                    new ItemStack(Items.CHEST), color.argb(), cardTint.argb(),
                    rows,
                    String.format(Locale.ROOT, "%s · %d storage · %d m deep",
                            layer.get(), stash.storage(),
                            Math.max(0L, surface - Math.round(stash.box().maxY))),
                    CARD_TIME);
        } else {
            // Forces full opacity on the accent colour.
            Notifications.show("Stash Found!", stash.storage() + " storage", color.argb() | 0xFF000000, true);
        }

        if (chatAlert.enabled()) {
            player.sendSystemMessage(Component.empty()
                    .append(Component.literal("[Belnovan] ").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal("Stash Found! ")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                    .append(Component.literal(String.format(Locale.ROOT, "%d storage at %d, %d, %d (%d m away)",
                            stash.storage(), Math.round(c.x), Math.round(c.y), Math.round(c.z),
                            Math.round(c.distanceTo(player.position()))))
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    private void drawBoxes(LevelRenderContext context) {
        // Reads the field once so the whole frame draws from one list.
        List<Stash> current = stashes;
        if (current.isEmpty()) return;
        CameraRenderState camera = context.levelState().cameraRenderState;
        if (!camera.initialized) return;

        int base = color.argb();
        int alpha = ColorUtil.alpha(base);
        // Fill alpha is 20% of the chosen alpha but never below 1. For example, alpha 255 gives a
        // fill of 51.
        GizmoStyle roomStyle = new GizmoStyle(base, 3.0f, ColorUtil.withAlpha(base, Math.max(1, Math.round(alpha * 0.20f))));
        GizmoStyle containerStyle = new GizmoStyle(ColorUtil.withAlpha(base, Math.round(alpha * 0.7f)),
                1.0f, ColorUtil.withAlpha(base, Math.max(1, Math.round(alpha * 0.18f))));
        int tracerColor = ColorUtil.withAlpha(base, Math.round(alpha * 0.85f));

        // Camera-space -Z is the view direction. Tracers start one block in front of the camera.
        Vector3f forward = camera.orientation.transform(new Vector3f(0, 0, -1));
        Vec3 start = camera.pos.add(forward.x(), forward.y(), forward.z());

        // If any gizmo call throws IllegalStateException, the rest of this frame's boxes are
        // skipped.
        try {
            int containerBoxes = 0;
            for (Stash stash : current) {
                Gizmos.cuboid(stash.box(), roomStyle).setAlwaysOnTop();

                if (tracers.enabled()) {
                    Gizmos.line(start, stash.box().getCenter(), tracerColor, 2.0f).setAlwaysOnTop();
                }

                if (showContainers.enabled()) {
                    for (BlockPos pos : stash.containers()) {
                        // The cap counts across all stashes in one frame. Once it is reached, the
                        // loop breaks immediately for every later stash.
                        if (containerBoxes++ >= MAX_CONTAINER_BOXES) break;
                        Gizmos.cuboid(new AABB(pos).deflate(0.05), containerStyle).setAlwaysOnTop();
                    }
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    private void drawLabels(GuiGraphicsExtractor g) {
        List<Stash> current = stashes;
        if (current.isEmpty()) return;

        Font font = Minecraft.getInstance().font;
        Vec3 cameraPos = WorldProjector.cameraPos();
        int accent = color.argb() | 0xFF000000;

        List<Stash> sorted = new ArrayList<>(current);
        // Sorted farthest first so nearer labels are drawn over farther ones.
        sorted.sort(Comparator.comparingDouble((Stash s) -> s.box().getCenter().distanceToSqr(cameraPos)).reversed());

        for (Stash stash : sorted) {
            AABB box = stash.box();
            Vec3 center = box.getCenter();
            // The label is anchored under the room's bottom centre. If that point does not
            // project, the box centre is tried, and if neither projects the label is skipped.
            float[] screen = WorldProjector.project(new Vec3(center.x, box.minY, center.z));
            if (screen == null) screen = WorldProjector.project(center);
            if (screen == null) continue;

            String title = "Stash Found!";
            String detail = String.format(Locale.ROOT, "%d storage  ·  %d m  ·  Y %d",
                    stash.storage(), Math.round(center.distanceTo(cameraPos)), Math.round(box.minY + 1));

            float titleW = Render2D.boldWidth(font, title);
            // Room is left for the 12-pixel icon beside the title, plus 16 pixels of padding.
            float w = Math.max(titleW + 14.0f, font.width(detail)) + 16.0f;
            float h = 24.0f;
            float x = Math.round(screen[0] - w / 2.0f);
            float y = Math.round(screen[1] + 4.0f);
            float r = 6.0f;

            Render2D.shadow(g, x, y + 2, w, h, r, 8.0f, ColorUtil.withAlpha(0, 140));
            Render2D.glowGradientH(g, x, y, w, h, r, 6.0f, ColorUtil.withAlpha(accent, 70), ColorUtil.withAlpha(accent, 40));
            Render2D.gradientV(g, x, y, w, h, r, ColorUtil.withAlpha(Theme.PANEL_TOP, 235), ColorUtil.withAlpha(Theme.PANEL_BOTTOM, 240));
            Render2D.outlineGradientH(g, x, y, w, h, r, 1.0f, ColorUtil.withAlpha(accent, 230), ColorUtil.withAlpha(accent, 120));

            float titleX = x + (w - titleW - 12.0f) / 2.0f;
            Render2D.icon(g, CHEST_ICON, titleX, y + 3.5f, 9.0f, accent);
            Render2D.gradientText(g, font, title, titleX + 12.0f, y + 4.0f, accent,
                    ColorUtil.lerp(accent, -1, 0.45f), (System.currentTimeMillis() % 4000L) / -4000.0f, true, 1.0f);
            Render2D.centeredText(g, font, detail, x + w / 2.0f, y + 14.0f, Theme.TEXT_DIM);
        }
    }

    /**
     * Cached trace result, along with the container count and scan number it was computed for.
     */
    private record Room(int containers, AABB box, int scan) {}

    /**
     * The storage count is the number of container positions in the stash.
     */
    private record Stash(AABB box, List<BlockPos> containers) {
        int storage() {
            return containers.size();
        }
    }
}
