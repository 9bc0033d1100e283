package dev.belnovan.v6.module.impl.world.autopilot;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Util;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Dig up blocks, and walk over for anything they drop.
 */
final class MineTask implements Task {

    private static final int RANGE = 64;
    private static final int SCAN_TICKS = 40;
    /** How many ores to path towards at once. */
    private static final int GOAL_ORES = 24;
    /** How long an unreachable ore is skipped. */
    private static final long FORGET_MS = 60_000L;
    private static final double DROP_RANGE = 10;
    private static final int DROP_WAIT = 40;
    private static final int DROP_SHOWS = 40;
    /** How far the line reaches ahead of us. */
    private static final int AHEAD = 12;
    /** No preferred depth. */
    static final int ANY_HEIGHT = Integer.MIN_VALUE;
    /** Ticks between scans for ores further away. */
    private static final int FAR_TICKS = 100;
    /**
     * 3.5 squared, so straight mode only takes ores within 3.5 blocks.
     */
    private static final double STRAIGHT_REACH_SQ = 12.25;

    private enum Aim { ORES, DROP, DEPTH, LINE, FAR }

    private final Set<Block> targets;
    private final Set<Item> drops = new HashSet<>();
    private final Predicate<BlockState> match;
    private final String name;
    private final int amount;
    private final boolean straight;
    private int mined;
    /**
     * Far enough back that the first wait check sees a long gap, but not so far that subtracting
     * it from the game time overflows.
     */
    private long minedAt = Long.MIN_VALUE / 2;
    private boolean awaitingDrop;

    private List<BlockPos> known = List.of();
    private int scanIn;
    private int quickIn;
    /**
     * Packed position to the millisecond time the skip ends. 0 means there is no entry.
     */
    private final Long2LongOpenHashMap skipped = new Long2LongOpenHashMap();
    /**
     * Item entity id to ticks spent touching it. Anything over DROP_WAIT is ignored, and the
     * Integer.MAX_VALUE / 2 marker leaves room for addTo without overflowing.
     */
    private final Int2IntOpenHashMap dropTicks = new Int2IntOpenHashMap();
    private List<BlockPos> lastOres = List.of();
    private int lastDrop = -1;
    private Aim aim = Aim.ORES;

    // Going along in a line.
    private @Nullable Direction heading;
    private @Nullable BlockPos lineStart;
    private boolean deepEnough;
    private int lost;

    private @Nullable BlockPos far;
    private int farIn;

    MineTask(Set<Block> targets, String name, int amount) {
        this(targets, name, amount, false);
    }

    MineTask(Set<Block> targets, String name, int amount, boolean straight) {
        this.straight = straight;
        // match reads this.targets, so it tests against this copy.
        this.targets = Set.copyOf(targets);
        this.name = name;
        this.amount = amount;
        this.match = state -> this.targets.contains(state.getBlock());
        // Pick up the block itself and what it yields when mined:
        // stone comes as cobblestone, deepslate as cobbled deepslate.
        for (Block block : this.targets) {
            drops.add(block.asItem());
            drops.addAll(oreDrops(block));
        }
        // Blocks without an item form give AIR, which must not count as a drop.
        drops.remove(Items.AIR);
    }

    int mined() { return mined; }

    @Override public String describe() {
        return amount > 0 ? "Mining " + amount + " " + name
                : "Mining " + name + ", forever";
    }

    @Override
    public @Nullable Predicate<BlockState> wanted() { return match; }

    @Override
    public Step next(Context c) {
        // An amount of zero or less means there is no limit.
        boolean enough = amount > 0 && mined >= amount;
        ItemEntity drop = drop(c);

        // Wait for what we broke to turn into items before calling it done.
        if (awaitingDrop) {
            // After a break, wait up to DROP_WAIT game ticks for an item. Any matching item in
            // range ends the wait early.
            if (drop == null
                    && c.level.getGameTime() - minedAt < DROP_WAIT) return new Step.Wait();
            awaitingDrop = false;
        }
        // Done only once nothing wanted is left lying nearby.
        if (enough && drop == null) return new Step.Done("Mined " + mined + " " + name);
        if (!enough && !harvestable(c)) return new Step.Fail(
                "Put a pickaxe that can mine " + name + " in your hotbar");

        // scanIn starts at 0, so the first call scans at once.
        if (--scanIn <= 0) {
            scanIn = SCAN_TICKS;
            known = Scan.find(c.level, c.feet(), match, RANGE,
                    c.level.getMinY(), c.level.getMaxY(), 512);
        }

        if (drop != null) {
            aim = Aim.DROP;
            lastDrop = drop.getId();
            if (!c.fits(drop.getItem())) {
                // Make room by throwing out junk, if that is allowed.
                if (c.pilot.dropsJunk() && c.dropJunk()) return new Step.Wait();
                return new Step.Fail("Your inventory is full (mined " + mined + " " + name + ")");
            }
            // Close enough to pick it up: wait there rather than walking on.
            if (c.player.getBoundingBox().inflate(1, 0.5, 1).intersects(drop.getBoundingBox())) {
                // It is touching us but still there, so give it a while.
                if (dropTicks.addTo(drop.getId(), 1) > DROP_WAIT) skip(drop);
                return new Step.Wait();
            }
            return new Step.Go(new Goal.Block(BlockPos.containing(
                    drop.getX(), drop.getY() + 0.5, drop.getZ())));
        }

        if (enough) return new Step.Wait();

        // A breakable ore within reach wins over walking anywhere.
        BlockPos now = inReach(c);
        if (now != null) return new Step.Break(now);

        List<BlockPos> ores = candidates(c);
        if (straight) {
            // Going straight, only take ores close by.
            BlockPos feet = c.feet();
            ores.removeIf(ore -> ore.distSqr(feet) > STRAIGHT_REACH_SQ);
        }
        if (!ores.isEmpty()) {
            aim = Aim.ORES;
            lastOres = ores;
            List<Goal> goals = new ArrayList<>(ores.size());
            for (BlockPos ore : ores) goals.add(new Goal.Touch(ore));
            return new Step.Go(goals.size() == 1 ? goals.getFirst() : new Goal.Any(goals));
        }

        if (!straight) {
            // Otherwise head for the nearest ore further out.
            if (--farIn <= 0 || far != null && !usable(c, far)) {
                farIn = FAR_TICKS;
                far = nearestLoaded(c);
            }
            if (far != null) {
                aim = Aim.FAR;
                return new Step.Go(new Goal.Touch(far));
            }
        }

        return explore(c);
    }

    /** The nearest usable ore within the render distance. */
    private @Nullable BlockPos nearestLoaded(Context c) {
        // Render distance plus one chunk, at least 80 blocks. At 12 chunks that is 208.
        int range = Math.max(80, (Minecraft.getInstance().options
                .getEffectiveRenderDistance() + 1) * 16);
        for (BlockPos ore : Scan.find(c.level, c.feet(), match, range,
                c.level.getMinY(), c.level.getMaxY(), 64)) {
            if (usable(c, ore)) return ore;
        }
        return null;
    }

    /** A short name for these blocks: the first name, and how many more there are. */
    static String nameOf(Set<Block> blocks) {
        Set<String> names = new TreeSet<>();
        for (Block block : blocks) {
            // Deepslate variants fold into the plain name. The sorted set makes the first name
            // alphabetical, so {Iron Ore, Deepslate Iron Ore, Gold Ore} gives "Gold Ore and 1
            // more".
            names.add(block.getName().getString().replaceFirst("^Deepslate ", ""));
        }
        // blocks must not be empty, because next() on an empty set throws.
        if (names.size() == 1) return names.iterator().next();
        return names.iterator().next() + " and " + (names.size() - 1) + " more";
    }

    @Override
    public boolean interrupt(Context c) {
        if (awaitingDrop) return true; // Keep replanning until the item appears.
        if (aim == Aim.DROP) return false;
        // The nearby-ore search runs only on every fifth call.
        if (--quickIn > 0) return false;
        quickIn = 5;
        // When not already heading for ores, look for a usable one close by.
        if (aim != Aim.ORES && aim != Aim.DROP) {
            for (BlockPos ore : Scan.find(c.level, c.feet(), match, 8,
                    c.level.getMinY(), c.level.getMaxY(), 16)) {
                if (usable(c, ore)) {
                    scanIn = 0; // Re-scan properly on the next tick.
                    return true;
                }
            }
        }
        // Also interrupt when an ore is already in reach, so it can be broken rather than walked
        // past.
        return inReach(c) != null;
    }

    @Override
    public void broken(Context c, BlockPos pos, BlockState was) {
        // Other blocks broken along the way do not count toward the amount.
        if (!match.test(was)) return;
        mined++;
        minedAt = c.level.getGameTime();
        awaitingDrop = true;
        c.pilot.toast(amount > 0
                ? "Mined " + mined + " of " + amount + " " + name
                : "Mined " + mined + " " + name);
    }

    @Override
    public @Nullable Step unreachable(Context c, Goal goal) {
        // Unreachable ores and far targets come back after FORGET_MS.
        long until = Util.getMillis() + FORGET_MS;
        switch (aim) {
            case ORES -> { for (BlockPos ore : lastOres) skipped.put(ore.asLong(), until); }
            case DROP -> dropTicks.put(lastDrop, Integer.MAX_VALUE / 2); // Unreachable now is unreachable for good.
            case DEPTH -> deepEnough = true;
            // farIn = 0 forces a fresh far search on the next step.
            case FAR -> { if (far != null) skipped.put(far.asLong(), until); far = null; farIn = 0; }
            case LINE -> {
                // Turn to the side and walk that way instead.
                if (++lost > 4) return new Step.Fail("Can't find a way to keep looking for " + name);
                heading = heading == null ? c.facing().getClockWise()
                        : heading.getClockWise();
                lineStart = null;
            }
            default -> {}
        }
        return null;
    }

    // --- What is worth doing.

    private boolean harvestable(Context c) {
        for (Block block : targets) {
            if (c.terrain.tools.canHarvest(block.defaultBlockState())) return true;
        }
        return false;
    }

    private boolean usable(Context c, BlockPos ore) {
        BlockState state = c.terrain.state(ore);
        if (state == null || !match.test(state) || c.terrain.avoided(ore)) return false;
        // Skip ores recently found unreachable, until that wears off.
        long until = skipped.get(ore.asLong());
        if (until != 0) {
            if (until > Util.getMillis()) return false;
            skipped.remove(ore.asLong());
        }
        // A break cost of 1.0E7 or more counts as not breakable.
        return c.terrain.tools.canHarvest(state) && c.terrain.breakCost(ore)
                < Terrain.NO;
    }

    private @Nullable BlockPos inReach(Context c) {
        BlockPos feet = c.feet();
        for (BlockPos ore : known) {
            // 36 is 6 squared, so only ores within six blocks are considered.
            if (ore.distSqr(feet) > 36.0) continue;
            if (!usable(c, ore)) continue;
            // The block under our feet only if there is a floor below it to land on.
            if (ore.equals(feet.below())
                    && c.terrain.floorTop(ore.getX(), ore.getY() - 1, ore.getZ()) < 0) continue;
            // Is it one we can actually get at.
            if (Driver.aimPoint(c.level, c.player, ore) != null) return ore;
        }
        return null;
    }

    private List<BlockPos> candidates(Context c) {
        List<BlockPos> out = new ArrayList<>(GOAL_ORES);
        for (BlockPos ore : known) {
            if (!usable(c, ore)) continue;
            out.add(ore);
            if (out.size() >= GOAL_ORES) break;
        }
        return out;
    }

    private @Nullable ItemEntity drop(Context c) {
        AABB box = c.player.getBoundingBox().inflate(DROP_RANGE, 4, DROP_RANGE);
        ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ItemEntity item : c.level.getEntitiesOfClass(ItemEntity.class, box,
                e -> drops.contains(e.getItem().getItem()))) {
            // Skip items already given up on or waited on too long.
            if (dropTicks.get(item.getId()) > DROP_WAIT) continue;
            // Straight-line distance is good enough this close.
            double d = c.player.distanceToSqr(item);
            if (d < bestDist) { bestDist = d; best = item; }
        }
        return best;
    }

    private void skip(ItemEntity item) {
        dropTicks.put(item.getId(), Integer.MAX_VALUE / 2);
    }

    // --- Nothing nearby, so look.

    private Step explore(Context c) {
        BlockPos feet = c.feet();

        // Go down to the best depth for these first, then keep going along a line.
        if (heading == null) heading = c.facing();
        int depth = bestHeight(c.level, targets);
        if (depth != ANY_HEIGHT && !deepEnough) {
            // One block of slack. With a depth of 16, feet at 17 already count as deep enough.
            if (feet.getY() > depth + 1) {
                aim = Aim.DEPTH;
                return new Step.Go(new Goal.Level(depth));
            }
            // Once reached, depth is never sought again, and the line restarts from here.
            deepEnough = true;
            lineStart = null;
        }
        if (lineStart == null) lineStart = feet;
        aim = Aim.LINE;
        Goal.Line line = Goal.Line.tunnel(lineStart, heading, 0);
        // Walk lines are used when depth does not matter, so the path can follow the surface at
        // any height.
        if (depth == ANY_HEIGHT) line = Goal.Line.walk(lineStart, heading, 0);
        // The goal stays AHEAD blocks past our current position. At 5 along, it needs 17.
        return new Step.Go(line.ahead(line.along(feet.getX(), feet.getZ()) + AHEAD));
    }

    /**
     * The lowest of the best depths for these, or <code>ANY_HEIGHT</code> when it
     * does not matter where we are.
     */
    static int bestHeight(Level level, Set<Block> targets) {
        boolean nether = level.dimension() == Level.NETHER;
        int best = ANY_HEIGHT;
        for (Block block : targets) {
            String id = BuiltInRegistries.BLOCK.getKey(block).getPath();
            int y;
            // Ancient debris, and quartz and gold ores in the Nether, are sought at y 15.
            if (id.equals("ancient_debris") || nether && (id.contains("quartz") || id.contains("nether_gold"))) {
                y = 15;
            } else if (nether || !id.endsWith("_ore")) {
                y = ANY_HEIGHT;
            } else if (id.contains("diamond") || id.contains("redstone")) {
                y = level.getMinY() + 6;
            } else if (id.contains("lapis")) {
                y = 0;
            } else if (id.contains("gold")) {
                y = -16;
            } else if (id.contains("iron")) {
                y = 16;
            } else if (id.contains("copper")) {
                y = 48;
            } else if (id.contains("coal")) {
                y = 96;
            } else if (id.contains("emerald")) {
                y = 100;
            } else {
                y = ANY_HEIGHT;
            }
            // The lowest preferred depth among the targets wins. Iron with coal gives 16.
            if (y != ANY_HEIGHT && (best == ANY_HEIGHT || y < best)) best = y;
        }
        return best;
    }

    /** What an ore yields when mined, rather than the block itself. */
    private static List<Item> oreDrops(Block block) {
        String id = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // contains() also catches deepslate variants. nether_gold_ore must be tested before
        // gold_ore, since its id contains gold_ore.
        if (id.contains("diamond_ore")) return List.of(Items.DIAMOND);
        if (id.contains("emerald_ore")) return List.of(Items.EMERALD);
        if (id.contains("coal_ore")) return List.of(Items.COAL);
        if (id.contains("lapis_ore")) return List.of(Items.LAPIS_LAZULI);
        if (id.contains("redstone_ore")) return List.of(Items.REDSTONE);
        if (id.contains("iron_ore")) return List.of(Items.RAW_IRON);
        if (id.contains("copper_ore")) return List.of(Items.RAW_COPPER);
        if (id.contains("nether_gold_ore")) return List.of(Items.GOLD_NUGGET);
        if (id.contains("gold_ore")) return List.of(Items.RAW_GOLD);
        if (id.contains("quartz_ore")) return List.of(Items.QUARTZ);
        if (id.equals("gravel")) return List.of(Items.FLINT);
        if (id.equals("glowstone")) return List.of(Items.GLOWSTONE_DUST);
        if (id.equals("clay")) return List.of(Items.CLAY_BALL);
        if (id.equals("stone")) return List.of(Items.COBBLESTONE);
        if (id.equals("deepslate")) return List.of(Items.COBBLED_DEEPSLATE);
        return List.of();
    }
}
