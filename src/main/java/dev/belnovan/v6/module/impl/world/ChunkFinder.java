/*
 * Scans the client's loaded chunks around the player for clue blocks, weights the counts, and
 * keeps a list of chunks that clear the threshold so they can be outlined, labelled and announced
 * once. The end-of-tick callback drives everything. It scans queued changed chunks, then a few
 * chunks from a nearest-first sweep, prunes distant scans, and every ten ticks rebuilds the
 * confirmed list in refresh. Per-chunk Scan records live in a map keyed by packed chunk position.
 * refresh turns them into Found records and publishes an immutable list through a volatile field,
 * which the outline and HUD callbacks read. All state is cleared on disable, on a level change, or
 * while there is no level or player.
 */
package dev.belnovan.v6.module.impl.world;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.DiscoveryCards;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.impl.world.ChunkClues.Clue;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.render.WorldProjector;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ColorSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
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
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Finds chunks with signs of players by counting clue blocks in the loaded chunks around the player.
 *
 * <p>Scanning runs continuously in the background: every tick a few chunks around the player are
 * re-scanned, chunks with block changes are re-checked first, and scans that fall out of range are
 * dropped.
 *
 * <p>Each enabled clue scores points per cell times its weight for the current {@code Mode}.
 * {@code Sensitivity} sets how many points confirm a chunk, {@code Min Cells} discards chunks with
 * too few clue cells. Confirmed chunks are outlined, labelled on screen, and can trigger a
 * discovery card and a chat alert.
 */
public final class ChunkFinder extends Module {

    /**
     * Mode names, shared by the Mode setting's options and by the check in refresh that picks a
     * weight table.
     */
    private static final String CLASSIC = "Classic";
    private static final String ACTIVITY = "Activity";

    /** Points per interesting cell, per clue, for the two weighting modes. */
    private static final float[] CLASSIC_WEIGHTS = {3f, 2f, 1f, 1f, 1f};
    /**
     * Both tables are indexed by Clue ordinal and hold five entries, one for each Clue constant
     * covered by the exhaustive switches below.
     */
    private static final float[] ACTIVITY_WEIGHTS = {1f, 1f, 1f, 2f, 3f};

    /** The bar for confirming a chunk is {@code BASE_POINTS / sensitivity}. */
    private static final float BASE_POINTS = 60f;
    /** Background chunks scanned per tick. */
    private static final int CHUNKS_PER_TICK = 6;
    /** Chunks that changed near you are re-checked first, so placed blocks show up fast. */
    private static final int CHANGED_PER_TICK = 16;
    /** Scanned chunks are re-evaluated into confirmed ones on a timer, not every tick. */
    private static final int REFRESH_TICKS = 10;

    /**
     * Passed as the last argument of DiscoveryCards.show whenever a chunk is announced.
     */
    private static final long CARD_TIME = 7_000L;

    // ---- Mode ----
    private final ModeSetting mode = add(new ModeSetting("Mode", CLASSIC, CLASSIC, ACTIVITY));
    /**
     * Radius in chunks. tick clamps it to the effective render distance and to at least 1, so with
     * a render distance of 6 a Range of 8 still scans only 6.
     */
    private final NumberSetting range = add(new NumberSetting("Range", 8.0, 2, 16, 1, " ch"));
    /**
     * Divides BASE_POINTS: 1 needs 60 points, the default 5 needs 12, and 10 needs only 6.
     */
    private final NumberSetting sensitivity = add(new NumberSetting("Sensitivity", 5.0, 1, 10, 1, ""));
    /**
     * Compared against the plain sum of enabled clue cells, not against weighted points, so a
     * heavily weighted clue still needs this many cells.
     */
    private final NumberSetting minCells = add(new NumberSetting("Min Cells", 4.0, 1, 64, 1, ""));

    // ---- Contents (which clues count at all) ----
    private final BoolSetting containers = add(new BoolSetting("Containers", true));
    /**
     * Each colour is used for the outline, tracer, label accent and card rows of chunks whose main
     * clue is of that kind.
     */
    private final ColorSetting containerColor = add(new ColorSetting("Container Color", 0xFFFFC23C));
    private final BoolSetting machinery = add(new BoolSetting("Machinery", true));
    private final ColorSetting machineryColor = add(new ColorSetting("Machinery Color", 0xFF8FB8FF));
    private final BoolSetting redstone = add(new BoolSetting("Redstone", true));
    private final ColorSetting redstoneColor = add(new ColorSetting("Redstone Color", 0xFFFF4D5E));
    private final BoolSetting geodes = add(new BoolSetting("Geodes", true));
    private final ColorSetting geodeColor = add(new ColorSetting("Geode Color", 0xFFB46CFF));
    private final BoolSetting growth = add(new BoolSetting("Growth", true));
    private final ColorSetting growthColor = add(new ColorSetting("Growth Color", 0xFF5BE37A));

    // ---- Render ----
    private final BoolSetting tracers = add(new BoolSetting("Tracers", false));

    // ---- Alert ----
    private final BoolSetting card = add(new BoolSetting("Card", true));
    private final ColorSetting cardTint = add(new ColorSetting("Card Tint", 0xB4100E18));
    private final BoolSetting chatAlert = add(new BoolSetting("Chat Alert", false));

    /** Per-chunk counts. */
    private record Scan(int[] cells, EnumMap<Clue, Object2IntOpenHashMap<Block>> blocks, int clusters, int buds,
            int minY, int maxY) {}

    /** A confirmed chunk, ready for the renderer. */
    private record Found(long key, AABB box, Clue main, int cells, float points, int color) {}

    /**
     * Latest Scan per packed chunk key. scanChunk writes it, tick prunes it once a chunk is more
     * than radius + 1 away, and refresh reads it.
     */
    private final Long2ObjectOpenHashMap<Scan> scans = new Long2ObjectOpenHashMap<>();
    /** Chunks flagged by a nearby block update, scanned first so changes near you appear quickly. */
    private final LongLinkedOpenHashSet changed = new LongLinkedOpenHashSet();
    /** Chunks that have already been announced, so re-confirming one after a re-scan doesn't spam. */
    private final LongOpenHashSet announced = new LongOpenHashSet();

    /** Rebuilt on the client thread, read by the render thread — swapped atomically, never mutated in place. */
    private volatile List<Found> found = List.of();
    /**
     * The level that the current state belongs to. onBlockChanged ignores updates until tick has
     * set it.
     */
    private @Nullable ClientLevel scannedLevel;

    /**
     * Flat dx,dz pairs from ensureOffsets, so pair i sits at indices 2i and 2i+1.
     */
    private int[] offsets = new int[0];
    /**
     * -1 forces ensureOffsets to build on the first tick, because the clamped radius is at least
     * 1.
     */
    private int offsetsRadius = -1;
    /**
     * Index of the next offset pair for the background sweep. It wraps modulo the pair count.
     */
    private int cursor;
    /**
     * Counts down once per tick and triggers refresh when it reaches zero or below.
     */
    private int refreshTimer;

    /**
     * The callbacks registered here stay registered for the module's lifetime. Each one checks
     * isEnabled, so disabling stops the work but not the events.
     */
    public ChunkFinder() {
        super("Chunk Finder", "Finds chunks with signs of players", Category.WORLD);

        subColor(containerColor, containers);
        subColor(machineryColor, machinery);
        subColor(redstoneColor, redstone);
        subColor(geodeColor, geodes);
        subColor(growthColor, growth);

        cardTint.setLabel("Tint");
        cardTint.visibleWhen(card::enabled);
        cardTint.indent();

        ClientTickEvents.END_CLIENT_TICK.register(client -> { if (isEnabled()) tick(client); });
        LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> { if (isEnabled()) drawOutlines(ctx); });
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                Belnovan.id("chunk_labels"), (gfx, dt) -> { if (isEnabled()) drawLabels(gfx); });
    }

    /** Indents the colour picker under its toggle and shows it only while the toggle is on. */
    private static void subColor(ColorSetting color, BoolSetting toggle) {
        color.setLabel("Color");
        color.visibleWhen(toggle::enabled);
        color.indent();
    }

    // ---- Lifecycle ----

    @Override
    protected void onEnable() {
        // Starting at zero makes the next tick's pre-decrement reach -1, so refresh runs at once
        // instead of after ten ticks.
        refreshTimer = 0;
    }

    @Override
    protected void onDisable() {
        // Because disabling clears announced as well, re-enabling rescans from scratch and can
        // announce the same chunks again.
        reset();
    }

    private void reset() {
        scans.clear();
        changed.clear();
        announced.clear();
        // The field is replaced rather than cleared, because render callbacks may still hold the
        // old list.
        found = List.of();
        scannedLevel = null;
        cursor = 0;
    }

    /** A block at {@code pos} changed, so its chunk wants re-scanning. */
    public void onBlockChanged(BlockPos pos) {
        if (!isEnabled() || scannedLevel == null) {
            return;
        }
        // The arithmetic shift floors toward negative infinity: block X -1 maps to chunk -1 and
        // block X 31 to chunk 1. Being a set, the queue holds each chunk at most once, and tick
        // takes keys in insertion order.
        changed.add(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
    }

    // ---- Ticking ----

    private boolean on(Clue clue) {
        // These switches are exhaustive with no default, so a new Clue constant will not compile
        // until it has a toggle here and a colour below.
        return switch (clue) {
            case CONTAINER -> containers.enabled();
            case MACHINERY -> machinery.enabled();
            case REDSTONE -> redstone.enabled();
            case GEODE -> geodes.enabled();
            case GROWTH -> growth.enabled();
        };
    }

    private int color(Clue clue) {
        return switch (clue) {
            case CONTAINER -> containerColor.argb();
            case MACHINERY -> machineryColor.argb();
            case REDSTONE -> redstoneColor.argb();
            case GEODE -> geodeColor.argb();
            case GROWTH -> growthColor.argb();
        };
    }

    private void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // With no level or player there is nothing to scan, so state is dropped on every tick
        // until both exist.
        if (level == null || player == null) {
            reset();
            return;
        }
        // This compares references. A different ClientLevel instance discards every scan and
        // announcement made in the old one.
        if (level != scannedLevel) {
            reset();
            scannedLevel = level;
        }

        // Never scan beyond the effective render distance.
        int radius = Math.max(1, Math.min(range.getInt(), mc.options.getEffectiveRenderDistance()));
        // The offset table is rebuilt only when the clamped radius differs from the last one.
        ensureOffsets(radius);
        int centerX = player.getBlockX() >> 4;
        int centerZ = player.getBlockZ() >> 4;

        // Re-check chunks whose blocks changed near the player.
        for (int i = 0; i < CHANGED_PER_TICK && !changed.isEmpty(); i++) {
            // Earliest flagged chunk first, at most 16 per tick. The rest wait for later ticks.
            long key = changed.removeFirstLong();
            // Chunks outside the square are dropped from the queue without a scan.
            if (Math.abs(ChunkPos.getX(key) - centerX) <= radius && Math.abs(ChunkPos.getZ(key) - centerZ) <= radius) {
                scanChunk(level, ChunkPos.getX(key), ChunkPos.getZ(key));
            }
        }

        // Background sweep around the player. A cursor walks the pre-sorted offsets, which are
        // only rebuilt when the radius changes.
        int count = offsets.length / 2;
        for (int i = 0; i < CHUNKS_PER_TICK && count > 0; i++) {
            // The modulo here keeps the index valid even if cursor is beyond count. Example:
            // radius 8 gives 17 × 17 = 289 pairs, so at six per tick a full sweep takes 49 ticks.
            int index = (cursor % count) * 2;
            cursor = (cursor + 1) % count;
            // Offsets are relative to the player's current chunk, so the sweep moves with the
            // player rather than walking a fixed grid.
            scanChunk(level, centerX + offsets[index], centerZ + offsets[index + 1]);
        }

        // Drop scans that have walked out of range, so memory and work stay bounded as you move.
        var it = scans.long2ObjectEntrySet().fastIterator();
        while (it.hasNext()) {
            long key = it.next().getLongKey();
            // One chunk of slack beyond radius keeps scans alive through small moves back and
            // forth. refresh still confirms only chunks within radius.
            if (Math.abs(ChunkPos.getX(key) - centerX) > radius + 1 || Math.abs(ChunkPos.getZ(key) - centerZ) > radius + 1) {
                // Removing through the iterator is what allows entries to be deleted while the map
                // is being walked.
                it.remove();
            }
        }

        // Re-evaluate into confirmed chunks on a timer.
        if (--refreshTimer <= 0) {
            refreshTimer = REFRESH_TICKS;
            refresh(player, centerX, centerZ, radius);
        }
    }

    /** Builds the square of chunk offsets once per radius change, nearest first, so the player is covered before the edges. */
    private void ensureOffsets(int radius) {
        // The nearest-first order is kept until the radius actually changes.
        if (radius == offsetsRadius) {
            return;
        }
        List<int[]> list = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                list.add(new int[] {dx, dz});
            }
        }
        // Sorted by squared distance. For example, (1,1) scores 2 and comes after (0,±1) and
        // (±1,0), which score 1. List.sort is stable, so ties keep their dx-then-dz order.
        list.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        offsets = new int[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            offsets[i * 2] = list.get(i)[0];
            offsets[i * 2 + 1] = list.get(i)[1];
        }
        offsetsRadius = radius;
        // Restarting the cursor sends the sweep back to the nearest chunks after a radius change.
        cursor = 0;
    }

    /**
     * Rebuilds one chunk's Scan from scratch. It removes the scan instead when the chunk is not
     * loaded or holds no clue or amethyst block.
     */
    private void scanChunk(ClientLevel level, int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        // The false argument asks only for a chunk that is already loaded, so an unloaded chunk
        // yields null and its stale scan is removed.
        LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
        if (chunk == null) {
            scans.remove(key);
            return;
        }

        int[] cells = new int[Clue.values().length];
        EnumMap<Clue, Object2IntOpenHashMap<Block>> blocks = new EnumMap<>(Clue.class);
        int clusters = 0;
        int buds = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // Skip sections whose palette can't hold anything interesting.
            if (section == null || section.hasOnlyAir() || !section.maybeHas(ChunkClues::interesting)) {
                continue;
            }
            // Converts a section index to a block Y. For example, section Y -4 gives base Y -64.
            int baseY = level.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.getBlockState(x, y, z);
                        Clue clue = ChunkClues.classify(state);
                        if (clue != null) {
                            cells[clue.ordinal()]++;
                            // Counts per block type feed the card rows and the main icon.
                            blocks.computeIfAbsent(clue, c -> new Object2IntOpenHashMap<>()).addTo(state.getBlock(), 1);
                        } else {
                            var amethyst = ChunkClues.amethyst(state);
                            if (amethyst == null) {
                                // Blocks that are neither clue nor amethyst skip the Y-bounds
                                // update, so the bounds span only counted blocks.
                                continue;
                            }
                            if (amethyst == ChunkClues.Amethyst.CLUSTER) {
                                clusters++;
                                // Clusters are listed under GEODE in the block map for the card.
                                // Buds only raise the bud count.
                                blocks.computeIfAbsent(Clue.GEODE, c -> new Object2IntOpenHashMap<>()).addTo(state.getBlock(), 1);
                            } else {
                                buds++;
                            }
                        }
                        minY = Math.min(minY, baseY + y);
                        maxY = Math.max(maxY, baseY + y);
                    }
                }
            }
        }

        // If the bounds never moved, no clue or amethyst block was found, and any earlier scan is
        // discarded.
        if (minY == Integer.MAX_VALUE) {
            scans.remove(key);
            return;
        }
        // This replaces whatever classify counted under GEODE with the value derived from the
        // cluster and bud counts.
        cells[Clue.GEODE.ordinal()] = ChunkClues.geodeCells(clusters, buds);
        scans.put(key, new Scan(cells, blocks, clusters, buds, minY, maxY));
    }

    /** Walks every scan, weights it, and rebuilds the confirmed list the renderer draws. */
    private void refresh(LocalPlayer player, int centerX, int centerZ, int radius) {
        float[] weights = mode.is(ACTIVITY) ? ACTIVITY_WEIGHTS : CLASSIC_WEIGHTS;
        // For example, sensitivity 5 gives 60 / 5 = 12 points.
        float needed = BASE_POINTS / sensitivity.getFloat();
        List<Found> out = new ArrayList<>();

        for (var entry : scans.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            // Scans in the one-chunk slack ring kept by tick are skipped here.
            if (Math.abs(ChunkPos.getX(key) - centerX) > radius || Math.abs(ChunkPos.getZ(key) - centerZ) > radius) {
                continue;
            }
            Scan scan = entry.getValue();

            int cells = 0;
            float points = 0f;
            Clue main = null;
            float best = 0f;
            // Example at sensitivity 5 and Min Cells 4: a clue weighted 3 with 3 cells plus one
            // weighted 1 with 2 cells gives 5 cells and 9 + 2 = 11 points. That is below 12, so
            // the chunk is not confirmed.
            for (Clue clue : Clue.values()) {
                int n = scan.cells()[clue.ordinal()];
                if (n <= 0 || !on(clue)) {
                    continue;
                }
                cells += n;
                float p = n * weights[clue.ordinal()];
                points += p;
                // The comparison is strict, so when two clues have equal points, the one earlier
                // in Clue order stays main.
                if (p > best) {
                    best = p;
                    main = clue;
                }
            }

            // main is null only when no enabled clue has cells, because every weight is positive.
            if (main == null || cells < minCells.getInt() || points < needed) {
                continue;
            }
            int x = ChunkPos.getX(key) << 4;
            int z = ChunkPos.getZ(key) << 4;
            // The box spans the full 16 × 16 column, but vertically only from the lowest counted
            // block to just above the highest, since a block at Y occupies Y to Y+1.
            Found f = new Found(key, new AABB(x, scan.minY(), z, x + 16, scan.maxY() + 1, z + 16),
                    main, cells, points, color(main));
            out.add(f);

            // add returns true only the first time a key is seen since the last reset, so a chunk
            // that drops out and is confirmed again is not re-announced.
            if (announced.add(key)) {
                announce(player, f, scan);
            }
        }
        // Publishes an immutable snapshot through the volatile field. Render callbacks read the
        // reference once, so they never see a half-built list.
        found = List.copyOf(out);
    }

    private void announce(LocalPlayer player, Found f, Scan scan) {
        Vec3 center = f.box().getCenter();
        // Measured at the player's own Y, so only horizontal distance counts. For example, 30 and
        // 40 blocks apart on X and Z gives 50 m.
        int distance = (int) Math.round(Math.sqrt(player.distanceToSqr(center.x, player.getY(), center.z)));
        String where = String.format(Locale.ROOT, "X %d  Z %d  ·  %d m",
                Math.round(center.x), Math.round(center.z), distance);

        if (card.enabled()) {
            DiscoveryCards.show("Chunk Found", where, mainIcon(f.main(), scan), color(f.main()), cardTint.argb(),
                    rows(scan), details(f, scan), CARD_TIME);
        }
        if (chatAlert.enabled()) {
            player.sendSystemMessage(Component.empty()
                    .append(Component.literal("[Belnovan] ").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal("Chunk Found! ").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                    .append(Component.literal(String.format(Locale.ROOT, "%d clues (mostly %s) at %d, %d (%d m away)",
                            f.cells(), f.main().label.toLowerCase(Locale.ROOT), Math.round(center.x), Math.round(center.z), distance))
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    /** The contributing blocks for a chunk, enabled kinds only, biggest counts first, as card rows. */
    private List<DiscoveryCards.Row> rows(Scan scan) {
        // Rows come only from enabled clues. After sorting, equal counts keep their collection
        // order, because the sort is stable.
        List<DiscoveryCards.Row> out = new ArrayList<>();
        for (var byClue : scan.blocks().entrySet()) {
            Clue clue = byClue.getKey();
            if (!on(clue)) {
                continue;
            }
            for (var e : byClue.getValue().object2IntEntrySet()) {
                Block block = e.getKey();
                out.add(new DiscoveryCards.Row(icon(block, clue), block.getName().getString(), e.getIntValue(), color(clue)));
            }
        }
        out.sort(Comparator.comparingInt(DiscoveryCards.Row::count).reversed());
        // Caps the card at six rows. This returns a subList view of out, not a copy.
        return out.subList(0, Math.min(6, out.size()));
    }

    private static ItemStack mainIcon(Clue main, Scan scan) {
        // Picks the block with the highest count under the main clue. A missing map or empty
        // counts leave top null.
        Object2IntOpenHashMap<Block> blocks = scan.blocks().get(main);
        Block top = null;
        int most = 0;
        if (blocks != null) {
            for (var e : blocks.object2IntEntrySet()) {
                if (e.getIntValue() > most) {
                    most = e.getIntValue();
                    top = e.getKey();
                }
            }
        }
        // Blocks.AIR has Items.AIR as its item, so icon then substitutes the clue's default item.
        return top == null ? icon(Blocks.AIR, main) : icon(top, main);
    }

    /**
     * A block without an item form maps to a fixed item per clue, so every row and card has an
     * icon.
     */
    private static ItemStack icon(Block block, Clue clue) {
        Item item = block.asItem();
        if (item == Items.AIR) {
            item = switch (clue) {
                case CONTAINER -> Items.CHEST;
                case MACHINERY -> Items.FURNACE;
                case REDSTONE -> Items.REDSTONE;
                case GEODE -> Items.AMETHYST_CLUSTER;
                case GROWTH -> Items.WHEAT;
            };
        }
        return new ItemStack(item);
    }

    private String details(Found f, Scan scan) {
        // Produces text such as "Classic · 9 cells · <label> 5 · <label> 4", listing only enabled
        // clues with cells, in Clue order.
        StringBuilder sb = new StringBuilder(mode.get()).append(" · ").append(f.cells()).append(" cells");
        for (Clue clue : Clue.values()) {
            int n = scan.cells()[clue.ordinal()];
            if (n > 0 && on(clue)) {
                sb.append(" · ").append(clue.label).append(' ').append(n);
            }
        }
        return sb.toString();
    }

    // ---- Rendering ----

    private void drawOutlines(LevelRenderContext ctx) {
        List<Found> list = found;
        if (list.isEmpty()) {
            return;
        }
        CameraRenderState camera = ctx.levelState().cameraRenderState;
        if (!camera.initialized) {
            return;
        }
        // The camera looks along -Z in its own space. Rotating that vector by the orientation
        // gives the world-space view direction.
        Vector3f forward = camera.orientation.transform(new Vector3f(0, 0, -1));
        // Tracers start one block ahead of the camera along that direction, not at the eye.
        Vec3 start = camera.pos.add(forward.x(), forward.y(), forward.z());

        // Drawn as always-on-top gizmos. Must never throw out of a render callback.
        try {
            for (Found f : list) {
                int c = f.color();
                // Fill alpha is 12% of the colour's alpha, but at least 1: alpha 255 gives 31, and
                // alpha 4 gives 1 instead of 0.
                int a = ColorUtil.alpha(c);
                // Box edges with a faint fill.
                Gizmos.cuboid(f.box(), new GizmoStyle(c, 2.5f, ColorUtil.withAlpha(c, Math.max(1, Math.round(a * 0.12f)))))
                        .setAlwaysOnTop();
                // Tracer alpha is 85% of the colour's, so the line is a little lighter than the
                // box edges.
                if (tracers.enabled()) {
                    Gizmos.line(start, f.box().getCenter(), ColorUtil.withAlpha(c, Math.round(a * 0.85f)), 2.0f)
                            .setAlwaysOnTop();
                }
            }
        } catch (IllegalStateException ignored) {
            // Gizmo collector not available this frame.
        }
    }

    /**
     * Draws one rounded pill label under each confirmed chunk on the HUD layer.
     */
    private void drawLabels(GuiGraphicsExtractor g) {
        List<Found> list = found;
        if (list.isEmpty()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        Vec3 cameraPos = WorldProjector.cameraPos();

        List<Found> ordered = new ArrayList<>(list);
        // Farthest first, so nearer labels are painted last and sit on top of farther ones.
        ordered.sort(Comparator.comparingDouble((Found f) -> f.box().getCenter().distanceToSqr(cameraPos)).reversed());

        for (Found f : ordered) {
            Vec3 center = f.box().getCenter();
            // The label is anchored at the bottom centre of the box. If that point does not
            // project, the box centre is tried, and a chunk where neither projects is skipped.
            float[] screen = WorldProjector.project(new Vec3(center.x, f.box().minY, center.z));
            if (screen == null) {
                screen = WorldProjector.project(center);
            }
            if (screen == null) {
                continue;
            }
            // Forces the accent fully opaque, whatever alpha the colour setting holds.
            int accent = f.color() | 0xFF000000;
            String text = String.format(Locale.ROOT, "%s  ·  %d  ·  %d m",
                    f.main().label, f.cells(), Math.round(center.distanceTo(cameraPos)));
            // The 16 px of padding leaves room for the dot at x + 6 and for text that starts at x
            // + 10.
            float w = font.width(text) + 16f;
            float h = 13f;
            // Centred horizontally on the projected point and placed 4 px below it, rounded to
            // whole pixels.
            float x = Math.round(screen[0] - w / 2f);
            float y = Math.round(screen[1] + 4f);
            Render2D.shadow(g, x, y + 2f, w, h, 5f, 6f, ColorUtil.withAlpha(0, 120));
            Render2D.gradientV(g, x, y, w, h, 5f, ColorUtil.withAlpha(Theme.PANEL_TOP, 225), ColorUtil.withAlpha(Theme.PANEL_BOTTOM, 235));
            Render2D.outline(g, x, y, w, h, 5f, 0.75f, ColorUtil.withAlpha(accent, 200));
            Render2D.circle(g, x + 6f, y + h / 2f, 1.75f, accent);
            Render2D.text(g, font, text, x + 10f, y + 3f, Theme.TEXT);
        }
    }
}
