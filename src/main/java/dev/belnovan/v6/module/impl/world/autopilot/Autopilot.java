/*
 * Runs a queue of tasks that steer the local player by holding keys and aiming through a Driver.
 * Each client tick, update first checks for conditions that end the run, then takes the next task
 * if needed. It then does exactly one of four things: advance a path search spread over ticks,
 * walk the current path, break a pending block, or ask the task for its next step. For a partial
 * path, a second search starts from the end of the remaining moves while walking. The avoid set is
 * shared by reference with the Driver and every Terrain, so positions given up on shape later
 * plans. A render hook draws the remaining path, the block being hit, and a marked position.
 */
package dev.belnovan.v6.module.impl.world.autopilot;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.AutoAnchor;
import dev.belnovan.v6.module.impl.combat.DTap;
import dev.belnovan.v6.setting.BlockListSetting;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;
import dev.belnovan.v6.setting.TextSetting;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class Autopilot extends Module {

    private static final String TITLE = "Autopilot";

    /**
     * A position passed to mark stays highlighted for 120,000 ms, two minutes.
     */
    private static final long MARK_MS = 120_000L;

    /**
     * Search time per tick while standing still is 10,000,000 ns, or 10 ms; while a path is being
     * walked it drops to 3 ms.
     */
    private static final long PLAN_NANOS = 10_000_000L;
    private static final long PLAN_NANOS_MOVING = 3_000_000L;
    /**
     * Once a partial path has this many moves or fewer left, the search for the next leg starts.
     */
    private static final int PLAN_AHEAD = 10;

    /**
     * The pilot stops when the stuck count exceeds this, so on the 11th stuck in a row near the
     * same spot.
     */
    private static final int MAX_STUCK = 10;
    /**
     * Read once at class load from the JVM system property, e.g. -Dbelnovan.autopilot.debug=true.
     */
    private static final boolean DEBUG = Boolean.getBoolean("belnovan.autopilot.debug");

    /**
     * Chosen once in onEnable to build the task list; "Custom" parses the text setting instead.
     */
    private final ModeSetting task = add(new ModeSetting("Task", "Mine Diamonds", "Mine Diamonds", "Mine Blocks", "Tunnel", "Custom"));

    private final BlockListSetting mineBlocks = add(new BlockListSetting("Blocks", Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE));
    private final BoolSetting forever = add(new BoolSetting("Forever", true));
    /**
     * Only read when Forever is off; Forever passes a count of 0 to MineTask.
     */
    private final NumberSetting amount = add(new NumberSetting("Amount", 8, 1, 64, 1, ""));
    private final BoolSetting straight = add(new BoolSetting("Straight Line", false));

    /**
     * Parsed by Sentence.parse on enable, together with the structure blocks and detect range.
     */
    private final TextSetting custom = add(new TextSetting("Custom Task", "", 120, "e.g. mine 10 iron then go to 0 64 0"));

    /**
     * Tunnel and Custom tasks receive these blocks and the detect range below.
     */
    private final BlockListSetting structures = add(new BlockListSetting("Structure Blocks",
            Blocks.SPAWNER, Blocks.TRIAL_SPAWNER, Blocks.VAULT,
            Blocks.CHEST, Blocks.TRAPPED_CHEST, Blocks.BARREL,
            Blocks.MOSSY_COBBLESTONE, Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS,
            Blocks.CRACKED_STONE_BRICKS, Blocks.END_PORTAL_FRAME, Blocks.RAIL,
            Blocks.COBWEB, Blocks.REINFORCED_DEEPSLATE, Blocks.DEEPSLATE_TILES,
            Blocks.DEEPSLATE_BRICKS, Blocks.TUFF_BRICKS, Blocks.POLISHED_TUFF,
            Blocks.CHISELED_TUFF, Blocks.AMETHYST_BLOCK, Blocks.BUDDING_AMETHYST,
            Blocks.NETHER_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.GILDED_BLACKSTONE,
            Blocks.PURPUR_BLOCK, Blocks.END_STONE_BRICKS, Blocks.PRISMARINE_BRICKS,
            Blocks.DARK_PRISMARINE, Blocks.SEA_LANTERN, Blocks.CRYING_OBSIDIAN,
            Blocks.SUSPICIOUS_SAND, Blocks.SUSPICIOUS_GRAVEL));
    private final NumberSetting detectRange = add(new NumberSetting("Detect Range", 8, 2, 32, 1, " blocks"));

    private final BoolSetting dropJunk = add(new BoolSetting("Drop Junk", true));

    /**
     * Zero turns the check off; otherwise health at or below this value stops the pilot.
     */
    private final NumberSetting stopHealth = add(new NumberSetting("Stop At Health", 6, 0, 19, 1, " HP"));

    private final BoolSetting showPath = add(new BoolSetting("Show Path", true));

    /**
     * Packed BlockPos longs the pilot gave up on, filled when breaking gets stuck and cleared by
     * reset.
     */
    private final LongOpenHashSet avoid = new LongOpenHashSet();
    private final Driver driver = new Driver(avoid);
    private final ArrayDeque<Task> queue = new ArrayDeque<>();

    /**
     * Null means the next tick polls the queue for a task.
     */
    private @Nullable Task current;
    /**
     * planner is a search spread across ticks; it is stepped with a time budget until it reports
     * finished.
     */
    private @Nullable Pathfinder planner;
    /** The goal {@link #planner} is solving. */
    private @Nullable Goal planning;

    /**
     * The leg being planned while walking a partial path, from the end of the remaining moves to
     * pathGoal. partial is true when the walked path stops short of pathGoal.
     */
    private @Nullable Pathfinder ahead;
    private @Nullable Goal pathGoal;
    private boolean partial;

    /**
     * Set by a Break step and worked on by driver.breakAt on later ticks until it stops reporting
     * WORKING.
     */
    private @Nullable BlockPos breakTarget;

    /**
     * world is the level at enable time, compared by identity each tick. active is false while
     * another module holds the controls.
     */
    private @Nullable ClientLevel world;
    private boolean active;
    /**
     * cooldown is ticks to wait before asking the task again. idle counts asks to go somewhere
     * already reached. stuck counts stuck events near stuckAt.
     */
    private int cooldown;
    private int stuck;
    private int idle;
    private @Nullable BlockPos stuckAt;
    /**
     * mark and markUntil are not cleared by reset, so a highlight outlives disabling the module.
     */
    private @Nullable BlockPos mark;
    private long markUntil;
    /**
     * Set on the first drawing failure and never reset, so later failures are not logged.
     */
    private boolean warnedNoCollector;

    public Autopilot() {
        super(TITLE, "Mines, tunnels and goes places by itself", Category.WORLD);

        // Each setting is shown only for the tasks that read it.
        mineBlocks.visibleWhen(() -> task.is("Mine Blocks"));
        forever.visibleWhen(() -> task.is("Mine Diamonds") || task.is("Mine Blocks"));
        amount.visibleWhen(() -> (task.is("Mine Diamonds") || task.is("Mine Blocks")) && !forever.enabled());
        straight.visibleWhen(() -> task.is("Mine Diamonds") || task.is("Mine Blocks"));
        amount.indent();

        custom.visibleWhen(() -> task.is("Custom"));
        structures.visibleWhen(() -> task.is("Tunnel") || task.is("Custom"));
        detectRange.visibleWhen(() -> task.is("Tunnel") || task.is("Custom"));

        // Blank text is ignored. Turning the module off before on makes onEnable run again, so new
        // text is parsed even while already running.
        custom.onSubmit(() -> {
            if (custom.get().isBlank()) return;
            task.set("Custom");
            if (isEnabled()) setEnabled(false);
            setEnabled(true);
        });

        // Registered for every frame whether or not the module is on; render itself decides
        // whether anything is drawn.
        LevelRenderEvents.BEFORE_GIZMOS.register(this::render);
    }

    private static @Nullable Autopilot instance() {
        // Null when the module manager has no Autopilot registered; every static accessor below
        // handles that.
        return ModuleManager.INSTANCE.get(Autopilot.class);
    }

    /** True while the pilot is steering the player. */
    public static boolean driving() {
        var pilot = instance();
        return pilot != null && pilot.isEnabled() && pilot.active;
    }

    public static void tick(Minecraft mc) {
        var pilot = instance();
        // Entry point once per client tick; nothing runs while the module is off.
        if (pilot != null && pilot.isEnabled()) pilot.update(mc);
    }

    /** Once per rendered frame: re-aim the player. */
    public static void onFrame() {
        var pilot = instance();
        Minecraft mc = Minecraft.getInstance();
        // Adds a turn every rendered frame, besides the one update makes each tick, but only while
        // driving and unpaused.
        if (pilot == null || !Autopilot.driving() || mc.player == null || mc.isPaused()) return;
        pilot.driver.turn(mc.player);
    }

    /** The keys the pilot is holding. */
    public static Input keys() {
        var pilot = instance();
        // The empty input comes only from a missing module; otherwise it is whatever the driver
        // reports, even when the pilot is off.
        return pilot == null ? Input.EMPTY : pilot.driver.keys();
    }

    /** The analog movement direction the pilot is steering with. */
    public static Vec2 stick() {
        var pilot = instance();
        return pilot == null ? Vec2.ZERO : pilot.driver.stick();
    }

    boolean dropsJunk() {
        return dropJunk.enabled();
    }

    void mark(BlockPos pos) {
        mark = pos;
        markUntil = Util.getMillis() + MARK_MS;
    }

    void toast(String message) {
        Notifications.show(TITLE, message, Theme.ACCENT, false);
    }

    @Override
    protected void onEnable() {
        // Clears anything left from an earlier run before the new task list is built.
        reset();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            setEnabled(false);
            return;
        }

        List<Task> tasks;
        if (task.is("Tunnel")) {
            // The copied set keeps later edits to the setting out of the running task.
            Set<Block> blocks = Set.copyOf(structures.get());
            tasks = List.of(new TunnelTask(null, 0, 0, s -> blocks.contains(s.getBlock()), "a structure", detectRange.getInt(),
                    Integer.MIN_VALUE, false));
        } else if (task.is("Custom")) {
            Sentence.Result read = Sentence.parse(custom.get(), structures.get(), detectRange.getInt());
            // A stop sentence turns the module off with a muted note; a parse error is shown for 7
            // s instead.
            if (read.stop()) {
                Notifications.show(TITLE, "Stopped", Theme.TEXT_MUTED, false);
                setEnabled(false);
                return;
            }
            if (read.error() != null) {
                Notifications.show(TITLE, read.error(), Theme.ACCENT, true, 7_000L);
                setEnabled(false);
                return;
            }
            tasks = read.tasks();
        } else if (task.is("Mine Blocks")) {
            Set<Block> chosen = Set.copyOf(mineBlocks.get());
            if (chosen.isEmpty()) {
                Notifications.show(TITLE, "Pick the blocks to mine in Blocks", Theme.ACCENT, true, 5_000L);
                setEnabled(false);
                return;
            }
            // Forever gives 0; with it off and Amount at 8, the task is built with 8.
            int n = forever.enabled() ? 0 : amount.getInt();
            tasks = List.of(new MineTask(chosen, MineTask.nameOf(chosen), n, straight.enabled()));
        } else {
            int n = forever.enabled() ? 0 : amount.getInt();
            tasks = List.of(new MineTask(Set.of(Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE),
                    "Diamond Ore", n, straight.enabled()));
        }

        queue.addAll(tasks);
        // Recorded so update can notice a world change.
        world = mc.level;

        // The pilot walks; turn creative flight off.
        if (player.getAbilities().flying && !player.isSpectator()) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    @Override
    protected void onDisable() {
        Minecraft mc = Minecraft.getInstance();
        // The halt needs a player; reset runs either way.
        if (mc.player != null) driver.halt(mc);
        reset();
    }

    private void reset() {
        queue.clear();
        current = null;
        planner = null;
        planning = null;
        ahead = null;
        pathGoal = null;
        partial = false;
        breakTarget = null;
        world = null;
        active = false;
        cooldown = 0;
        stuck = 0;
        idle = 0;
        stuckAt = null;
        // The avoid set is emptied here, so blocks given up on in one run are tried again in the
        // next.
        avoid.clear();
        driver.release();
        driver.stopLooking();
    }

    private void stop(String message, boolean done) {
        // A finished run shows in the accent colour, any other stop in the dim one; both are
        // logged.
        Notifications.show(TITLE, message, done ? Theme.ACCENT : Theme.TEXT_DIM, true, 6_000L);
        Belnovan.LOGGER.info("Autopilot: {}", message);
        setEnabled(false);
    }

    private void update(Minecraft mc) {
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // Missing player, level or game mode turns the module off without a message.
        if (player == null || level == null || mc.gameMode == null) {
            setEnabled(false);
            return;
        }
        // Compared by identity with the level saved in onEnable, so any new ClientLevel counts as
        // a change.
        if (world != level) {
            stop("Stopped: you changed worlds", false);
            return;
        }
        // Returning here keeps all state, so a paused path, search or break carries on after
        // unpausing.
        if (mc.isPaused()) return; // the world stands still; everything resumes on its own

        if (!player.isAlive()) {
            stop("Stopped: you died", false);
            return;
        }
        if (player.isSpectator()) {
            stop("Stopped: spectators can't dig", false);
            return;
        }
        if (player.isPassenger()) {
            // While riding, the keys would steer the mount rather than the player.
            stop("Stopped: get off what you're riding first", false);
            return;
        }
        // Flight is turned off again every tick, not only in onEnable.
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }

        // With the limit at 6, health 6.0 stops the pilot and 6.5 does not.
        if (stopHealth.getDouble() > 0 && player.getHealth() <= stopHealth.getDouble()) {
            stop("Stopped: your health is low", false);
            return;
        }

        if (DTap.busy() || AutoAnchor.busy()) {
            // Only the first busy tick halts and drops the search and break target; later busy
            // ticks just return until active is set again.
            if (active) {
                // Another module is using the controls; let go until it is done.
                driver.halt(mc);
                planner = null;
                breakTarget = null;
                active = false;
            }
            return;
        }
        active = true;

        // A new Terrain and Context are built every tick and shared by everything below for this
        // tick.
        driver.turn(player);
        Terrain terrain = new Terrain(level, player, avoid);
        Context ctx = new Context(mc, terrain, this, driver);

        if (current == null) {
            // An empty queue ends the run quietly; a Done step has already shown the final
            // message.
            current = queue.poll();
            if (current == null) {
                setEnabled(false);
                return;
            }
            Notifications.show(TITLE + " task", current.describe(), Theme.ACCENT, false, 4_000L);
            driver.want(current.wanted());
        }

        // The final local lets the listener report broken blocks to the task that was running when
        // it was made.
        Task running = current;
        Driver.Listener listener = (pos, was) -> running.broken(ctx, pos, was);

        if (planner != null) {
            // The search is spread over ticks; while walking it gets a smaller slice.
            boolean finished = planner.step(driver.hasPath() ? PLAN_NANOS_MOVING : PLAN_NANOS);
            if (!finished) {
                // An unfinished search does not stop an existing path; without one the keys are
                // released while it runs.
                if (driver.hasPath()) walk(mc, ctx, terrain, listener);
                else driver.release();
                return;
            }
            planned(mc, ctx);
            return;
        }

        if (driver.hasPath()) {
            walk(mc, ctx, terrain, listener);
            return;
        }

        if (breakTarget != null) {
            // WORKING keeps the target. STUCK adds it to avoid and counts a stuck event. Any other
            // status clears it and goes on to cooldown and asking in the same tick.
            Driver.Status status = driver.breakAt(mc, terrain, breakTarget, listener);
            if (status == Driver.Status.WORKING) return;
            if (status == Driver.Status.STUCK) {
                avoid.add(breakTarget.asLong());
                stuck(ctx);
            }
            breakTarget = null;
        }

        if (cooldown > 0) {
            cooldown--;
            driver.release();
            return;
        }

        ask(mc, ctx, terrain);
    }

    private void ask(Minecraft mc, Context ctx, Terrain terrain) {
        // Every step except Go goes straight to handle; Go starts a path search.
        Task.Step step = current.next(ctx);
        if (step instanceof Task.Step.Go go) {
            // Only plan from solid ground, water or a climbable; mid-air, wait for a landing.
            LocalPlayer player = ctx.player;
            // Planning is put off while falling or jumping; the task is asked again next tick.
            if (!player.onGround() && !player.isInWater() && !player.onClimbable()) {
                driver.release();
                return;
            }
            BlockPos from = start(player, terrain);
            // Being at the goal and still being sent there raises idle. The 21st such ask without
            // a reset hands the goal to the task as unreachable.
            if (go.goal().reached(from.getX(), from.getY(), from.getZ())) {
                // Already at the goal yet still asked to go; after a while treat it as unreachable.
                driver.release();
                if (++idle > 20) {
                    idle = 0;
                    handle(mc, current.unreachable(ctx, go.goal()));
                }
                return;
            }
            idle = 0;
            planning = go.goal();
            // The planner gets its own Terrain, built from the same shared avoid set, because it
            // outlives this tick.
            planner = new Pathfinder(new Terrain(ctx.level, player, avoid), from, go.goal());
            driver.release();
            // The first slice runs at once, so a short search can start the walk in this same
            // tick.
            if (planner.step(PLAN_NANOS)) planned(mc, ctx);
            return;
        }
        handle(mc, step);
    }

    private void handle(Minecraft mc, Task.@Nullable Step step) {
        switch (step) {
            // No step waits 5 ticks before asking again. A Go reaching here, which can come from
            // unreachable, waits 1 tick.
            case null -> cooldown = 5;
            case Task.Step.Go go -> cooldown = 1;
            case Task.Step.Break b -> {
                idle = 0;
                breakTarget = b.pos();
            }
            // Wait sets no cooldown, so the task is asked again next tick.
            case Task.Step.Wait w -> driver.release();
            case Task.Step.Done d -> {
                driver.halt(mc);
                // Clearing current makes the next tick poll the queue. The run stops here only
                // when this was the last task.
                current = null;
                stuck = 0;
                idle = 0;
                if (queue.isEmpty()) {
                    stop(d.message(), true);
                } else {
                    Notifications.show(TITLE, d.message(), Theme.ACCENT, true, 6_000L);
                }
            }
            case Task.Step.Fail f -> stop(f.message(), false);
        }
    }

    private void planned(Minecraft mc, Context ctx) {
        // planner and planning are cleared before the path is used, so update's planner branch is
        // not entered again.
        Pathfinder done = planner;
        Goal goal = planning;
        planner = null;
        planning = null;
        List<Move> path = done.path();

        if (DEBUG) {
            Belnovan.LOGGER.info("Autopilot: path to {}: {} moves ({}), {} spots searched",
                    goal, path.size(), done.complete() ? "all the way" : "part of the way", done.searched());
        }

        // The halt and cooldown of 5 come first; handle may replace the cooldown with its own
        // value for the step the task returns.
        if (path.isEmpty()) {
            // No way there: let the task decide what to do instead.
            driver.halt(mc);
            cooldown = 5;
            handle(mc, current.unreachable(ctx, goal));
            return;
        }
        idle = 0;
        driver.follow(path);
        pathGoal = goal;
        // A path that stops short of the goal lets walk start planning the next leg.
        partial = !done.complete();
        ahead = null;
    }

    /** Runs while walking. For a partial path, the next leg is planned before this one runs
     *  out so the player does not stop at its end. */
    private void walk(Minecraft mc, Context ctx, Terrain terrain, Driver.Listener listener) {
        // The task can call off the walk at any time.
        if (current.interrupt(ctx)) {
            driver.halt(mc);
            planner = null;
            ahead = null;
            return;
        }

        // STUCK and DONE both halt the driver; any other status keeps walking.
        Driver.Status status = driver.tick(mc, terrain, listener);
        if (status == Driver.Status.STUCK) {
            driver.halt(mc);
            planner = null;
            ahead = null;
            stuck(ctx);
            return;
        }
        if (status == Driver.Status.DONE) {
            stuck = 0;
            driver.halt(mc);
            Pathfinder next = ahead;
            ahead = null;
            // The planned-ahead leg is only usable if it starts where the player stands now.
            if (next != null && next.from().equals(start(ctx.player, terrain))) {
                planner = next;
                planning = next.goal;
                // The ahead search becomes the planner and is stepped with a zero budget. If that
                // reports finished the new path is taken now; otherwise update keeps stepping it.
                if (next.step(0L)) planned(mc, ctx);
            }
            return;
        }

        // Starts at most one ahead search per leg. With 25 moves left nothing happens; at 10, it
        // starts from the last remaining move's destination.
        if (partial && pathGoal != null && ahead == null && planner == null
                && driver.remaining().size() <= PLAN_AHEAD) {
            ahead = new Pathfinder(new Terrain(ctx.level, ctx.player, avoid), driver.remaining().getLast().to(), pathGoal);
        }
        // An ahead search gets the 3 ms slice on each walking tick until the leg ends.
        if (ahead != null) ahead.step(PLAN_NANOS_MOVING);
    }

    /** Counts getting stuck near the same spot; too many times in a row stops the pilot. */
    private void stuck(Context ctx) {
        BlockPos feet = ctx.feet();
        if (DEBUG) Belnovan.LOGGER.info("Autopilot: stuck at {}: {}", feet.toShortString(), driver.why());

        // closerThan is strict, so with an anchor at (0,64,0) a stuck at (2,64,0) raises the count
        // to 2. A stuck at (10,64,0) restarts it at 1 with the anchor moved there.
        if (stuckAt != null && stuckAt.closerThan(feet, 3)) {
            stuck++;
        } else {
            stuck = 1;
            stuckAt = feet;
        }
        // The 3-tick cooldown is used once nothing else is running.
        cooldown = 3;
        if (stuck > MAX_STUCK) {
            stop("Stuck: " + current.describe(), false);
        }
    }

    // With no floor under the feet block while on the ground, start from the nearest
    // block under the player's box that does have one.
    private static BlockPos start(LocalPlayer player, Terrain terrain) {
        BlockPos feet = Driver.feet(player);
        // floorTop is treated as having a floor when it returns 0 or more. Off the ground, the
        // feet block is always used.
        if (terrain.floorTop(feet.getX(), feet.getY() - 1, feet.getZ()) >= 0 || !player.onGround()) return feet;

        AABB box = player.getBoundingBox();
        BlockPos best = feet;
        double bestDist = Double.MAX_VALUE;
        // The small offset keeps a box edge lying exactly on a block boundary from adding the next
        // column.
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX - 1.0E-7); x++) {
            for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ - 1.0E-7); z++) {
                if (!(terrain.floorTop(x, feet.getY() - 1, z) >= 0)) continue;
                // Manhattan distance from the player to each column's centre. A player at x 10.8
                // whose box covers columns 10 and 11, with only column 11 floored, starts from
                // column 11. Ties keep the first column found.
                double d = Math.abs(x + 0.5 - player.getX()) + Math.abs(z + 0.5 - player.getZ());
                if (d < bestDist) {
                    bestDist = d;
                    best = new BlockPos(x, feet.getY(), z);
                }
            }
        }
        return best;
    }

    private void render(LevelRenderContext context) {
        // The mark is drawn whether or not the pilot is on; the path only while on and with Show
        // Path set.
        boolean marked = mark != null && Util.getMillis() < markUntil;
        boolean drawPath = isEnabled() && showPath.enabled()
                && (driver.hasPath() || driver.breaking() != null || breakTarget != null);
        if (!marked && !drawPath) return;

        CameraRenderState camera = context.levelState().cameraRenderState;
        if (!camera.initialized) return;

        try {
            if (drawPath) {
                int color = ColorUtil.withAlpha(Theme.ACCENT, 220);
                LocalPlayer player = Minecraft.getInstance().player;
                // The line starts just above the player's feet and joins the centre of each
                // remaining move's destination, 0.05 up.
                Vec3 prev = player == null ? null : player.position().add(0, 0.05, 0);
                for (Move m : driver.remaining()) {
                    Vec3 point = new Vec3(m.to().getX() + 0.5, m.to().getY() + 0.05, m.to().getZ() + 0.5);
                    if (prev != null) Gizmos.line(prev, point, color, 2);
                    prev = point;
                }
                // The block the driver is hitting wins over a break target still waiting its turn.
                BlockPos hitting = driver.breaking() != null ? driver.breaking() : breakTarget;
                if (hitting != null) {
                    // Grown slightly so the outline sits just outside the block's faces.
                    Gizmos.cuboid(new AABB(hitting).inflate(0.004),
                            new GizmoStyle(ColorUtil.withAlpha(Theme.ACCENT, 255), 2, ColorUtil.withAlpha(Theme.ACCENT, 40)));
                }
            }

            if (marked) {
                int found = 0xFF3CFF8C;
                Gizmos.cuboid(new AABB(mark).inflate(0.01), new GizmoStyle(found, 2.5f, ColorUtil.withAlpha(found, 50)))
                        .setAlwaysOnTop();

                // The line to the mark starts one block in front of the camera along its view
                // direction, drawn on top of everything.
                Vector3f forward = camera.orientation.transform(new Vector3f(0, 0, -1));
                Vec3 start = camera.pos.add(forward.x(), forward.y(), forward.z());
                Gizmos.line(start, Vec3.atCenterOf(mark), ColorUtil.withAlpha(found, 200), 1.5f).setAlwaysOnTop();
            }
        } catch (IllegalStateException e) {
            // Drawing failed this frame; warn once.
            if (!warnedNoCollector) {
                warnedNoCollector = true;
                Belnovan.LOGGER.warn("Autopilot could not draw this frame", e);
            }
        }
    }
}
