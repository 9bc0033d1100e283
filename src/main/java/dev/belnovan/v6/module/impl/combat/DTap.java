package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.mixin.MinecraftInvoker;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.world.Freecam;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.KeybindSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * One-key knockback burst: knockback sword hit, then obsidian and end crystals placed and broken
 * while the target is launched.
 *
 * <p>The target's flight is predicted from the hit, offset by our and their round trip, and
 * corrected whenever a position arrives that the prediction cannot explain. Restores slot and
 * view when the run ends.
 */
public final class DTap extends dev.belnovan.v6.module.Module {
    /**
     * A run goes HIT once, then OBSIDIAN, CRYSTAL and POP for each crystal, with replans returning
     * to OBSIDIAN. BACK turns the view home before IDLE.
     */
    private enum Step { IDLE, HIT, OBSIDIAN, CRYSTAL, POP, BACK }

    /**
     * support is the face to click to place obsidian, and is null when the base already stands.
     * impact is the score compared between spots.
     */
    private record Plan(BlockPos base, Clicks.@Nullable Target support, double impact) {}

    /** A screen open longer than this ends the run once it closes. */
    private static final long MENU_WAIT_MS = 2000;
    /** Widest view angle to a target picked without a crosshair hit. */
    private static final double MAX_ANGLE = 45.0;
    /**
     * Reach held back when picking a target by angle; also the smaller crystal room tried after
     * PUSH_ROOM.
     */
    private static final double REACH_MARGIN = 0.25;
    /** Reach room tried first for a crystal; REACH_MARGIN is the fallback. */
    private static final double PUSH_ROOM = 0.75;
    /** How long a failed spot is left out of planning. */
    private static final long SKIP_MS = 300;
    /** Replan attempts in one run. */
    private static final int MAX_REPLANS = 8;
    /** Spots evaluated per replan. */
    private static final int CANDIDATES = 12;
    /** Grace after the predicted landing before replanning stops. */
    private static final long LAND_GRACE_MS = 250;
    /** Floor and ceiling of the replan horizon, counted from the hit. */
    private static final long MIN_REPLAN_MS = 600;
    private static final long MAX_REPLAN_MS = 1600;
    private static final long NEXT_CRYSTAL_MS = 600;
    /** Wait for a placed crystal to show up, on top of our round trip, and its cap. */
    private static final long CRYSTAL_WAIT_MS = 150;
    private static final long MAX_CRYSTAL_WAIT_MS = 1200;
    /** Attempts to wait out a blocked aim or crystal space before the spot fails. */
    private static final int MAX_WAIT_TICKS = 3;
    /** Cap on the target's horizontal walk carried into the prediction, in blocks per tick. */
    private static final double MAX_WALK = 0.3;

    /**
     * Every delay below passes through this setting in delay(), and the break delay passes through
     * it in pop().
     */
    private final NumberSetting speed = add(Speed.setting());
    private final KeybindSetting activateKey = add(new KeybindSetting("Activate Key", GLFW.GLFW_KEY_LEFT_ALT));
    /**
     * The run ends once this many crystals have been broken.
     */
    private final NumberSetting crystals = add(new NumberSetting("Crystals", 3, 1, 5, 1, ""));
    private final NumberSetting obsidianDelay = add(new NumberSetting("Obsidian Delay", 0, 0, 500, 10, " ms"));
    private final NumberSetting placeDelay = add(new NumberSetting("Place Delay", 0, 0, 500, 10, " ms"));
    private final NumberSetting breakDelay = add(new NumberSetting("Break Delay", 0, 0, 500, 10, " ms"));
    /**
     * Turn time handed to every camera aim, resume and return.
     */
    private final NumberSetting lookTime = add(new NumberSetting("Look Time", 80, 0, 500, 10, " ms"));

    private final BoolSetting players = add(new BoolSetting("Players", true));
    private final BoolSetting hostile = add(new BoolSetting("Hostile Mobs", false));
    private final BoolSetting passive = add(new BoolSetting("Passive Mobs", false));

    /**
     * IDLE means no run; every static entry point checks this before acting.
     */
    private Step step = Step.IDLE;
    private boolean requested;
    private @Nullable LivingEntity target;
    /**
     * Slot restored by end() and finish(); captured before any slot change.
     */
    private int homeSlot;
    private final CameraTurn camera = new CameraTurn();
    /**
     * A step does not run before this time, except BACK.
     */
    private long dueAt;
    private @Nullable Plan plan;
    private Clicks.@Nullable Target click;
    /**
     * Base to time until which it is left out of planning; expired entries are dropped in plan().
     */
    private final Map<BlockPos, Long> skip = new HashMap<>();
    /** Every base a crystal was placed on, so crystals left on older spots can still be broken. */
    private final Set<BlockPos> bases = new HashSet<>();
    /**
     * Counted over the whole run and capped by MAX_REPLANS in fail().
     */
    private int replans;
    /**
     * Attempts spent waiting in the current step; next(), fail() and every successful click reset
     * it.
     */
    private int waited;
    /**
     * Time of the last crystal click, used both for the sighting wait and for the round trip
     * sample.
     */
    private long crystalAt;
    /** Whether the crystal of the last click has given its round trip sample yet. */
    private boolean sampled;
    /**
     * Zero means nothing was broken yet, the only case in which failure toasts are shown.
     */
    private int popped;
    /** When a screen opened while running, or -1 while none is open. */
    private long pausedSince = -1;

    /**
     * -1 until the sword hit; ticks since the hit are counted from here.
     */
    private long hitAt = -1;
    private @Nullable Flight flight;
    /**
     * Tick since the hit that the flight's own tick 0 stands for.
     */
    private double flightZero;
    /**
     * Round trips in ticks of 50 ms, fixed at the hit.
     */
    private double ourTicks;
    private double theirTicks;
    /** Last distinct position seen for the target, when it was seen, and the motion derived from it. */
    private @Nullable Vec3 lastSeen;
    private long lastSeenAt;
    private Vec3 seenMotion = Vec3.ZERO;

    /** Until when failed spots may still be replanned. */
    private long replanBy;

    public DTap() {
        super("D-Tap", "Knockback sword hit, then obsidian and crystals, on one key", Category.COMBAT, 75);
        Crystals.init();
    }

    /**
     * Null when the module is missing or disabled, so every static hook does nothing then.
     */
    private static @Nullable DTap active() {
        DTap module = ModuleManager.INSTANCE.get(DTap.class);
        return module != null && module.isEnabled() ? module : null;
    }

    /**
     * A run is cut short at once with no view return; finish() accepts a null player.
     */
    @Override
    protected void onDisable() {
        requested = false;
        finish(Minecraft.getInstance().player);
    }

    /** Requests a run when the module's activate key is pressed. */
    public static void onKeyPressed(int key) {
        DTap module = active();
        if (module == null) return;
        if (module.activateKey.isBound() && module.activateKey.key() == key) {
            // Only a flag; the run starts on the next tick().
            module.requested = true;
        }
    }

    /** Per tick: starts a requested run and advances a running one. */
    public static void tick(Minecraft mc) {
        DTap module = active();
        if (module == null) return;
        if (module.requested) {
            // The request is consumed even during a run, so a press while running is dropped, not
            // queued.
            module.requested = false;
            if (module.step == Step.IDLE) {
                module.start(mc);
            }
        }
        if (module.step != Step.IDLE) {
            module.run(mc);
        }
    }

    /** Per frame while running: records a pause while a screen is open, otherwise carries the camera turn. */
    public static void onFrame() {
        DTap module = active();
        if (module == null || module.step == Step.IDLE) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() != null) {
            if (module.pausedSince < 0) module.pausedSince = CameraTurn.now();
            return;
        }
        if (module.camera.turning() && module.pausedSince < 0) {
            if (mc.player == null) {
                module.camera.stop();
                return;
            }
            module.camera.frame(mc.player);
        }
    }

    /** True between activation and restoration of slot and view. */
    public static boolean busy() {
        DTap module = active();
        return module != null && module.step != Step.IDLE;
    }

    private void start(Minecraft mc) {
        LocalPlayer player = mc.player;
        // These cases return without a toast and leave no state behind.
        if (player == null || mc.level == null || mc.gameMode == null
                || !player.isAlive() || player.isSpectator() || player.isHandsBusy()
                || Freecam.active() != null || AutoAnchor.busy()) return;

        LivingEntity found = findTarget(mc, player);
        if (found == null) {
            toast(players.enabled() && !hostile.enabled() && !passive.enabled()
                    ? "No player in reach" : "Nothing to hit in reach");
            return;
        }
        // Obsidian is not required here; planning can still use bases already standing.
        if (swordSlot(player) < 0) {
            toast("No knockback sword in your hotbar");
            return;
        }
        if (slotOf(player, Items.END_CRYSTAL) < 0) {
            toast("No end crystals in your hotbar");
            return;
        }
        // Stop using an item and mining before taking over.
        if (player.isUsingItem()) mc.gameMode.releaseUsingItem(player);
        if (mc.gameMode.isDestroying()) mc.gameMode.stopDestroyBlock();

        target = found;
        homeSlot = player.getInventory().getSelectedSlot();
        camera.home(player);
        plan = null;
        click = null;
        skip.clear();
        bases.clear();
        replans = 0;
        waited = 0;
        popped = 0;
        pausedSince = -1;
        hitAt = -1;
        flight = null;
        lastSeen = null;
        seenMotion = Vec3.ZERO;
        step = Step.HIT;
        // Due at once, so the tick that started the run also makes the hit.
        dueAt = CameraTurn.now();
    }

    private void run(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player != null && mc.level != null && alive(target)) {
            // Tracking comes first so the prediction is current for every step this tick.
            track(mc);
        }
        // Steps that finish at once chain within one tick. The cap of 8 bounds chains such as
        // repeated fail and replan.
        for (int i = 0; i < 8 && step != Step.IDLE; i++) {
            if (player == null || mc.level == null || mc.gameMode == null
                    || !player.isAlive() || player.isSpectator() || Freecam.active() != null) {
                finish(player);
                return;
            }
            // Nothing happens while a screen is open; a long pause ends the run.
            if (mc.gui.screen() != null) {
                if (pausedSince < 0) pausedSince = CameraTurn.now();
                return;
            }
            if (pausedSince >= 0) {
                long paused = CameraTurn.now() - pausedSince;
                pausedSince = -1;
                // Example: a 2500 ms pause ends the run, while a 1500 ms one resumes the turn.
                if (paused > MENU_WAIT_MS) {
                    end(player);
                    return;
                }
                camera.resume(player, delay(lookTime));
            }
            // BACK ignores dueAt so the view returns without waiting on a delay.
            if (step != Step.BACK && CameraTurn.now() < dueAt) return;
            boolean moved = switch (step) {
                case IDLE -> false;
                case HIT -> hit(mc, player);
                case OBSIDIAN -> placeObsidian(mc, player);
                case CRYSTAL -> placeCrystal(mc, player);
                case POP -> pop(mc, player);
                case BACK -> back(player);
            };
            // A step that returns false is tried again next tick.
            if (!moved) return;
        }
    }

    private boolean hit(Minecraft mc, LocalPlayer player) {
        LivingEntity them = target;
        // Margin 0 uses the full reach; a target out of reach ends the run before any turn.
        if (!alive(them) || !player.isWithinEntityInteractionRange(them, 0)) {
            end(player);
            return false;
        }
        var aim = camera.aim(mc, player, aimPoint(player, them), () -> on(mc, them), delay(lookTime));
        if (aim == CameraTurn.Aim.TURNING) return false;
        int sword = swordSlot(player);
        if (aim == CameraTurn.Aim.BLOCKED || sword < 0) {
            end(player);
            return false;
        }
        player.getInventory().setSelectedSlot(sword);
        ((MinecraftInvoker) mc).belnovan$pick(1);
        ItemStack held = player.getMainHandItem();
        // The crosshair is checked again after switching to the sword, and the hit is skipped if
        // the item cannot attack.
        if (!on(mc, them) || !held.isItemEnabled(mc.level.enabledFeatures())
                || player.cannotAttackWithItem(held, 0)) {
            end(player);
            return false;
        }
        // Sprinting at the hit adds knockback, so the flight needs to know.
        boolean sprintHit = player.isSprinting();
        // Sprint is read above because the attack can end it.
        mc.gameMode.attack(player, them);
        player.swing(InteractionHand.MAIN_HAND);
        // The flight starts at the moment of our click; the round trips are added inside.
        startFlight(mc, player, them, knockback(held), sprintHit);
        next(Step.OBSIDIAN, obsidianDelay);
        return true;
    }

    private boolean placeObsidian(Minecraft mc, LocalPlayer player) {
        ClientLevel level = mc.level;
        if (!alive(target)) {
            end(player);
            return false;
        }
        int obsidian = slotOf(player, Items.OBSIDIAN);
        // A plan is made once per spot and kept until that spot fails.
        if (plan == null) {
            plan = plan(level, player, obsidian >= 0);
            if (plan == null) {
                // With no spot found, planning retries every tick until replanBy.
                if (CameraTurn.now() >= replanBy) {
                    if (popped == 0) {
                        // The obsidian message is chosen only when no base was ever used this run.
                        toast(obsidian < 0 && bases.isEmpty()
                                ? "No obsidian in your hotbar"
                                : "Nowhere to blow them up before they landed");
                    }
                    end(player);
                }
                return false;
            }
        }
        BlockPos base = plan.base();
        BlockState state = level.getBlockState(base);
        // An obsidian or bedrock base already there needs no placing.
        if (crystalBase(state)) {
            next(Step.CRYSTAL, null);
            return true;
        }
        Clicks.Target against = plan.support();
        // A null support means the plan was for a standing base that has since gone.
        if (against == null || obsidian < 0 || !state.canBeReplaced()) return fail(player, base);
        player.getInventory().setSelectedSlot(obsidian);
        // Only click once the crosshair is on the planned support face.
        var aim = camera.aim(mc, player, against.point(), () -> Clicks.on(mc, against), delay(lookTime));
        if (aim == CameraTurn.Aim.TURNING) return false;
        // The click happens only when aim is ON. A BLOCKED aim falls through to the check below
        // and fails the spot.
        if (aim == CameraTurn.Aim.ON) Clicks.rightClick(mc, player);
        // The base must show right after the click, or the spot is left out.
        if (!crystalBase(level.getBlockState(base))) return fail(player, base);
        ((MinecraftInvoker) mc).belnovan$pick(1);
        next(Step.CRYSTAL, null);
        return true;
    }

    private boolean placeCrystal(Minecraft mc, LocalPlayer player) {
        ClientLevel level = mc.level;
        BlockPos base = plan == null ? null : plan.base();
        int crystal = slotOf(player, Items.END_CRYSTAL);
        if (!alive(target) || crystal < 0 || base == null) {
            end(player);
            return false;
        }
        // A crystal already in reach on any earlier base is broken before another is placed.
        if (lateCrystal(level, player) != null) {
            step = Step.POP;
            return true;
        }
        if (!crystalBase(level.getBlockState(base))) return fail(player, base);
        // The crystal must still be in reach from where our eye will be shortly.
        Vec3 soon = player.getEyePosition().add(player.getDeltaMovement().multiply(2, 0, 2));
        if (crystalBox(base).distanceToSqr(soon) >= (player.entityInteractionRange() - 0.05)
                * (player.entityInteractionRange() - 0.05)) return fail(player, base);
        double tick = sinceHit();
        AABB space = crystalSpace(base);
        // Blocked when the cell above is not empty, someone else stands there, or the predicted
        // target sweep covers it.
        boolean blocked = !level.isEmptyBlock(base.above())
                || anyoneElseIn(level, space) || serverWindow(tick).intersects(space);
        // The click point is found once and kept across ticks until the aim completes.
        if (blocked || click == null && (click = crystalClick(level, player, base)) == null) {
            // Wait a few attempts if the target will have cleared the space shortly.
            if (++waited <= MAX_WAIT_TICKS && !serverWindow(tick + 3).intersects(space)) return false;
            return fail(player, base);
        }
        player.getInventory().setSelectedSlot(crystal);
        var click = this.click;
        var aim = camera.aim(mc, player, click.point(), () -> Clicks.on(mc, click), delay(lookTime));
        if (aim == CameraTurn.Aim.TURNING) return false;
        // Cleared after every completed aim, so the next attempt finds a fresh point.
        this.click = null;
        if (aim == CameraTurn.Aim.BLOCKED) {
            if (++waited <= MAX_WAIT_TICKS) return false;
            return fail(player, base);
        }
        Clicks.rightClick(mc, player);
        bases.add(base);
        waited = 0;
        crystalAt = CameraTurn.now();
        sampled = false;
        step = Step.POP;
        // Due at once; the break delay is measured against the crystal's own age in pop().
        dueAt = CameraTurn.now();
        return true;
    }

    private boolean pop(Minecraft mc, LocalPlayer player) {
        ClientLevel level = mc.level;
        BlockPos base = plan == null ? null : plan.base();
        // A crystal on the planned base is preferred, then one on any earlier base.
        EndCrystal crystal = base == null ? null : crystalOn(level, base);
        if (crystal == null) crystal = lateCrystal(level, player);
        if (crystal == null) {
            if (base == null) {
                // With no plan and no crystal in reach, planning starts over.
                step = Step.OBSIDIAN;
                return true;
            }
            // Example: 2 ticks of round trip give 100 ms plus 150 ms, so 250 ms of waiting, at
            // most 1200 ms.
            if (crystalBase(level.getBlockState(base)) && CameraTurn.now() < crystalAt + crystalWait()) {
                // The crystal may not have shown up yet: keep looking where it will be.
                camera.look(mc, player, crystalPoint(level, player, crystalBox(base), base, null), delay(lookTime));
                return false;
            }
            return fail(player, base);
        }
        // A freshly spawned crystal on our base measures the time from placement to sighting,
        // once.
        if (base != null && crystal.blockPosition().equals(base.above())
                && crystal.tickCount <= 1 && crystalAt > 0 && !sampled) {
            sampled = true;
            long sample = CameraTurn.now() - crystalAt;
            // Weight 1/4 for the new sample. Example: 200 then 120 gives (600 + 120) / 4 = 180 ms.
            measuredRtt = measuredRtt < 0 ? sample : (measuredRtt * 3 + sample) / 4;
        }
        // The crystal's age in ticks times 50 ms; 2 ticks is 100 ms.
        if (crystal.tickCount * 50L < Speed.time(speed, breakDelay.getDouble())) return false;
        if (!Crystals.hitBreaks(player)) {
            toast("Your hits can't break crystals (Weakness)");
            end(player);
            return false;
        }
        EndCrystal it = crystal;
        Vec3 point = crystalPoint(
                level,
                player,
                it.getBoundingBox(),
                it.blockPosition().below(),
                it
        );
        // A turn that already has the crystal under the crosshair is stopped so the hit lands at
        // once.
        if (camera.turning() && on(mc, it)) camera.stop();
        var aim = camera.aim(mc, player, point, () -> on(mc, it), delay(lookTime));
        if (aim == CameraTurn.Aim.TURNING) return false;
        if (aim == CameraTurn.Aim.BLOCKED) {
            if (++waited <= MAX_WAIT_TICKS) return false;
            // Without a plan, the spot left out is the one under the crystal that was aimed at.
            return base != null ? fail(player, base) : fail(player, it.blockPosition().below());
        }
        mc.gameMode.attack(player, it);
        player.swing(InteractionHand.MAIN_HAND);
        Crystals.hide(level, it);
        ((MinecraftInvoker) mc).belnovan$pick(1);
        waited = 0;
        popped++;
        // The run ends right after the last crystal, without replanning.
        if (popped >= crystals.getInt()) {
            end(player);
            return false;
        }
        // Each broken crystal grants time for the next one.
        replanBy = Math.max(replanBy, CameraTurn.now() + MIN_REPLAN_MS);
        // A crystal found through an earlier base leaves no plan, so the next one is planned
        // afresh.
        if (base == null) {
            step = Step.OBSIDIAN;
            return true;
        }
        // The same base is reused for the next crystal after the place delay.
        next(Step.CRYSTAL, placeDelay);
        return true;
    }

    /** Skips the failed spot for a while and replans if attempts and time remain, otherwise ends the run. */
    private boolean fail(LocalPlayer player, BlockPos base) {
        // Example: the spot is left out for 300 ms from now.
        skip.put(base, CameraTurn.now() + SKIP_MS);
        plan = null;
        click = null;
        waited = 0;
        // Counted before the check, so 8 replans go ahead and the 9th failure ends the run.
        if (++replans > MAX_REPLANS || CameraTurn.now() >= replanBy) {
            if (popped == 0) toast("Nowhere to blow them up before they landed");
            end(player);
            return false;
        }
        step = Step.OBSIDIAN;
        dueAt = CameraTurn.now();
        return true;
    }

    private boolean back(LocalPlayer player) {
        // A turn that ran out of time is settled before finishing.
        if (camera.turning() && camera.timeUp()) camera.settle(player);
        if (!camera.turning()) finish(player);
        // Always false, so run() stops looping while BACK is waiting.
        return false;
    }

    /** Ends the run: slot home, then the view turns back home, or straight to idle if it never turned. */
    private void end(LocalPlayer player) {
        click = null;
        // The slot goes home at once; only the view waits in BACK.
        player.getInventory().setSelectedSlot(homeSlot);
        if (!camera.turned()) {
            finish(player);
            return;
        }
        step = Step.BACK;
        camera.start(player, null, delay(lookTime));
    }

    private void finish(@Nullable LocalPlayer player) {
        // The slot is only touched when a run was on, so disabling while idle leaves it alone.
        if (step != Step.IDLE && player != null) {
            player.getInventory().setSelectedSlot(homeSlot);
        }
        step = Step.IDLE;
        target = null;
        plan = null;
        click = null;
        flight = null;
        camera.stop();
        pausedSince = -1;
    }

    /** Moves to a step, due after the given delay setting, or at once without one. */
    private void next(Step to, @Nullable NumberSetting delay) {
        step = to;
        waited = 0;
        dueAt = CameraTurn.now() + (delay == null ? 0 : delay(delay));
    }

    /** Follows the target's updates and restarts the flight from a position the prediction did not explain. */
    private void track(Minecraft mc) {
        Vec3 pos = latest(target);
        long time = CameraTurn.now();
        // Any move over 1E-5 blocks, a squared distance of 1E-10, counts as a new update.
        if (lastSeen == null || pos.distanceToSqr(lastSeen) > 1E-10) {
            if (lastSeen != null) {
                // Motion per tick over the gap since the previous update, at most four ticks.
                double ticks = Math.max(1, (time - lastSeenAt) / 50.0);
                seenMotion = pos.subtract(lastSeen).scale(1 / Math.min(ticks, 4));
            }
            lastSeen = pos;
            lastSeenAt = time;
        } else if (time - lastSeenAt > 150) {
            // Motion is dropped once the target has shown no new position for 150 ms.
            seenMotion = Vec3.ZERO;
        }
        if (hitAt < 0 || flight == null) return;
        // Ticks since the last update, so seenTick is when that position was current.
        double age = (time - lastSeenAt) / 50.0;
        double seenTick = sinceHit() - age;
        // A position seen at least a tick after the hit reached them restarts the flight from it.
        if (seenTick - ourTicks - theirTicks >= 1) {
            flight = new Flight(mc.level, target, lastSeen, seenMotion, target.onGround());
            // Example: with ourTicks 2 and theirTicks 1, a position current at tick 4.5 restarts
            // the flight with tick 0 at 2.5.
            flightZero = seenTick - ourTicks;
            deadline();
        }
    }

    /** Starts the flight model at the hit, from where the target will be when the hit reaches the server. */
    private void startFlight(Minecraft mc, LocalPlayer player, LivingEntity them, int knockbackLevel, boolean sprintHit) {
        hitAt = CameraTurn.now();
        ourTicks = ourRtt(mc);
        // Only players have a latency entry; mobs count as 0.
        theirTicks = them instanceof Player ? rttTicks(mc, them.getUUID()) : 0;
        // Their walk, capped at MAX_WALK, carried over both round trips.
        Vec3 walk = new Vec3(seenMotion.x, 0, seenMotion.z);
        // Example: a walk of 0.5 blocks per tick is cut to 0.3 in the same direction.
        if (walk.length() > MAX_WALK) walk = walk.normalize().scale(MAX_WALK);
        Vec3 start = latest(them).add(walk.scale(ourTicks + theirTicks));
        boolean onGround = them.onGround();
        flight = new Flight(mc.level, them, start, Flight.knockback(player, them, walk, onGround, knockbackLevel, sprintHit), onGround);
        flightZero = theirTicks;
        // Reset so deadline() sets the horizon from this hit alone.
        replanBy = 0;
        deadline();
    }

    private void deadline() {
        // Replanning may go on until a grace after the predicted landing, within the horizon bounds.
        long land = hitAt + Math.round((flightZero + flight.landing()) * 50) + LAND_GRACE_MS;
        // Clamped to between 600 and 1600 ms after the hit, and never earlier than a deadline
        // already set.
        replanBy = Math.max(replanBy, Math.min(hitAt + MAX_REPLAN_MS, Math.max(hitAt + MIN_REPLAN_MS, land)));
    }

    private double sinceHit() {
        // Fractional ticks; 0 before the hit.
        return hitAt < 0 ? 0 : (CameraTurn.now() - hitAt) / 50.0;
    }

    /** The target's predicted box at the given tick since the hit. */
    private AABB serverBox(double tick) {
        // Without a flight the current box stands in for the prediction.
        return flight == null ? target.getBoundingBox() : flight.box(tick - flightZero);
    }

    /** Everything the target's box may cover from a tick before to two ticks after the given one, padded. */
    private AABB serverWindow(double tick) {
        AABB box = flight == null
                ? target.getBoundingBox()
                : flight.swept(tick - flightZero - 1, tick - flightZero + 2);
        // Padded 0.1 horizontally and 0.05 vertically.
        return box.inflate(0.1, 0.05, 0.1);
    }

    /** The newest known position, ahead of interpolation. */
    private static Vec3 latest(Entity entity) {
        return entity.getInterpolation() == null ? entity.position()
                : entity.getInterpolation().position();
    }

    /** Our round trip in ticks: the ping, or the measured crystal time when that is longer. */
    private static double ourRtt(Minecraft mc) {
        double ping = rttTicks(mc, mc.player.getUUID());
        // One tick is taken off the measured time. Example: ping 80 ms gives 1.6 ticks, but a
        // measured 250 ms gives 4.0, which wins.
        return measuredRtt < 0 ? ping : Math.max(ping, (measuredRtt - 50) / 50.0);
    }

    /** Averaged time from a crystal placement to its sighting, or -1 before the first. */
    private static long measuredRtt = -1;

    private static double rttTicks(Minecraft mc, UUID id) {
        ClientPacketListener connection = mc.getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(id);
        // A negative latency counts as 0, as does a player missing from the list.
        return info == null ? 0 : Math.max(0, info.getLatency()) / 50.0;
    }

    /** How long to wait for a placed crystal to show up: our round trip plus a margin, capped. */
    private long crystalWait() {
        return Math.min(MAX_CRYSTAL_WAIT_MS, Math.round(ourTicks * 50) + CRYSTAL_WAIT_MS);
    }

    /** The best base among the spots nearest to where the target will be when the crystal goes off. */
    private @Nullable Plan plan(ClientLevel level, LocalPlayer player, boolean canPlace) {
        double tick = sinceHit();
        // Spots must be clear of the target now, but are scored on where it will be when the
        // crystal goes off.
        AABB atClicks = serverWindow(tick);
        // One tick beyond our round trip from now.
        AABB atBoom = serverBox(tick + ourTicks + 1);
        Vec3 boomFeet = new Vec3(
                (atBoom.minX + atBoom.maxX) / 2, atBoom.minY,
                (atBoom.minZ + atBoom.maxZ) / 2
        );
        long time = CameraTurn.now();
        // Expired skips are dropped before the spots are collected.
        skip.values().removeIf(until -> until <= time);
        BlockPos eye = BlockPos.containing(player.getEyePosition());
        // Cube of reach plus one around the eye, then filtered by true block reach.
        int reach = Mth.ceil(player.blockInteractionRange()) + 1;
        List<BlockPos> spots = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(
                eye.offset(-reach, -reach, -reach), eye.offset(reach, reach, reach))) {
            if (!skip.containsKey(pos) && player.isWithinBlockInteractionRange(pos, 0)) {
                spots.add(pos.immutable());
            }
        }
        // Nearest to their feet first, existing bases slightly preferred.
        spots.sort(Comparator.comparingDouble((BlockPos pos) -> crystalCenter(pos).distanceTo(boomFeet) - (crystalBase(level.getBlockState(pos)) ? 0.5 : 0)));
        // The larger room is tried first; the smaller applies only when no spot passes with the
        // larger.
        for (double room : new double[] {PUSH_ROOM, REACH_MARGIN}) {
            Plan best = null;
            int checked = 0;
            for (BlockPos pos : spots) {
                Plan option = consider(level, player, pos, canPlace, atClicks, atBoom, room);
                if (option == null) continue;
                if (best == null || option.impact() > best.impact()) best = option;
                // Only spots that pass count, so up to 12 valid spots are compared.
                if (++checked >= CANDIDATES) break;
            }
            if (best != null) return best;
        }
        return null;
    }

    private @Nullable Plan consider(ClientLevel level, LocalPlayer player, BlockPos pos,
                                    boolean canPlace, AABB atClicks, AABB atBoom, double room) {
        BlockState state = level.getBlockState(pos);
        boolean there = crystalBase(state);
        // A new base needs obsidian in the hotbar and a replaceable block.
        if (!there && (!canPlace || !state.canBeReplaced())) return null;
        if (!level.isEmptyBlock(pos.above())
                || !player.isWithinEntityInteractionRange(crystalBox(pos), -room)) return null;
        AABB space = crystalSpace(pos);
        if (space.intersects(atClicks) || anyoneElseIn(level, space)) return null;
        Clicks.Target support = null;
        if (there) {
            // A standing base only needs a visible face to put the crystal on.
            if (crystalClick(level, player, pos) == null) return null;
        } else {
            // The obsidian cell must be free of the target and of anything that blocks building.
            AABB block = new AABB(pos);
            if (block.intersects(atClicks) || blockerIn(level, block)) return null;
            support = Clicks.placeAgainst(level, player, pos, null);
            if (support == null || !faceInSight(level, player, pos)) return null;
        }
        double impact = Flight.impact(level, target, crystalCenter(pos), atBoom,
                there ? null : pos);
        // A spot with no positive impact is never used.
        if (impact <= 0) return null;
        // A small bonus for a base that is already there.
        return new Plan(pos, support, impact + (there ? 0.02 : 0));
    }

    /** Whether any entity other than the target is inside the space. */
    private boolean anyoneElseIn(ClientLevel level, AABB space) {
        // Counts everything else in the space, our own player included.
        return !level.getEntities((Entity) null, space,
                e -> e != target && !e.isRemoved()).isEmpty();
    }

    /** Whether an entity other than the target that blocks building is inside the block. */
    private boolean blockerIn(ClientLevel level, AABB block) {
        return !level.getEntities((Entity) null, block,
                e -> e != target && !e.isRemoved() && e.blocksBuilding).isEmpty();
    }

    /** A crystal in reach on any base used earlier in this run. */
    private @Nullable EndCrystal lateCrystal(ClientLevel level, LocalPlayer player) {
        for (BlockPos base : bases) {
            EndCrystal crystal = crystalOn(level, base);
            if (crystal != null && player.isWithinEntityInteractionRange(crystal, -0.05)) return crystal;
        }
        return null;
    }

    /** The crosshair target if valid, otherwise the valid target in reach closest to the view direction. */
    private @Nullable LivingEntity findTarget(Minecraft mc, LocalPlayer player) {
        // A valid crosshair target wins whatever its angle.
        if (mc.hitResult instanceof EntityHitResult hit && valid(hit.getEntity(), player)) {
            return (LivingEntity) hit.getEntity();
        }
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1);
        LivingEntity best = null;
        double bestAngle = MAX_ANGLE;
        // The search box is one block wider than reach; true reach is checked below.
        for (Entity entity : mc.level.getEntities(player, player.getBoundingBox().inflate(player.entityInteractionRange() + 1))) {
            if (valid(entity, player)
                    && player.isWithinEntityInteractionRange(entity, -REACH_MARGIN)
                    && player.hasLineOfSight(entity)) {
                // The clamp keeps acos defined when rounding puts the dot product just outside
                // [-1, 1].
                double angle = Math.toDegrees(Math.acos(Mth.clamp(aimPoint(player, entity).subtract(eye).normalize().dot(view), -1, 1)));
                // Only targets within 45 degrees of the view qualify.
                if (angle < bestAngle) {
                    bestAngle = angle;
                    best = (LivingEntity) entity;
                }
            }
        }
        return best;
    }

    private boolean valid(Entity entity, LocalPlayer player) {
        return TargetFilter.matches(entity, player, players.enabled(), hostile.enabled(), passive.enabled());
    }

    private static boolean alive(@Nullable LivingEntity entity) {
        return entity != null && entity.isAlive() && !entity.isRemoved();
    }

    private static boolean on(Minecraft mc, Entity entity) {
        return mc.hitResult instanceof EntityHitResult hit && hit.getEntity() == entity;
    }

    /** The box center horizontally, at eye height kept 0.2 inside the box vertically. */
    private static Vec3 aimPoint(LocalPlayer player, Entity entity) {
        AABB box = entity.getBoundingBox();
        double y = Math.max(box.minY + 0.2, Math.min(box.maxY - 0.2, player.getEyeY()));
        return new Vec3((box.minX + box.maxX) / 2, y, (box.minZ + box.maxZ) / 2);
    }

    /**
     * A point to aim at for hitting the crystal: the first candidate with no one in the way, or the first candidate.
     */
    private static Vec3 crystalPoint(ClientLevel level, LocalPlayer player, AABB box, BlockPos base, @Nullable EndCrystal crystal) {
        Vec3 eye = player.getEyePosition();
        List<Vec3> points = new ArrayList<>();
        // The obsidian click point is tried first, but only if the ray to it enters the crystal
        // box within reach less 0.1.
        Clicks.Target obsidian = crystalClick(level, player, base);
        if (obsidian != null) {
            Optional<Vec3> entry = box.clip(eye, obsidian.point());
            if (box.contains(eye) || entry.isPresent()
                    && entry.get().distanceTo(eye) < player.entityInteractionRange() - 0.1) {
                points.add(obsidian.point());
            }
        }
        Vec3 near = new Vec3(Mth.clamp(eye.x, box.minX, box.maxX), Mth.clamp(eye.y, box.minY, box.maxY), Mth.clamp(eye.z, box.minZ, box.maxZ));
        // The nearest point of the box, moved slightly toward its center.
        points.add(near.add(box.getCenter().subtract(near).scale(0.1)));
        points.add(box.getCenter());
        for (Vec3 point : points) {
            Optional<Vec3> entry = box.clip(eye, point);
            Vec3 hitAt = box.contains(eye) ? eye : entry.orElse(point);
            if (Clicks.noOneInTheWay(level, player, eye, hitAt, crystal)) return point;
        }
        // Never empty, since the near point and the center are always added; a blocked first point
        // is still returned.
        return points.get(0);
    }

    /** The first visible top or side point of the base block to click a crystal onto. */
    private static Clicks.@Nullable Target crystalClick(ClientLevel level, LocalPlayer player, BlockPos pos) {
        // The top center comes first, then the four side centers. Bottom faces are never used.
        for (Vec3 point : facePoints(pos)) {
            if (Clicks.sees(level, player, point, pos, null, null)) {
                return new Clicks.Target(pos, null, null, point);
            }
        }
        return null;
    }

    /** Whether any top or side point of the spot is in reach and in clear sight. */
    private static boolean faceInSight(ClientLevel level, LocalPlayer player, BlockPos pos) {
        for (Vec3 point : facePoints(pos)) {
            if (clearTo(level, player, point, pos)) return true;
        }
        return false;
    }

    private static List<Vec3> facePoints(BlockPos pos) {
        List<Vec3> points = new ArrayList<>();
        points.add(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5));
        for (Direction side : Direction.Plane.HORIZONTAL) {
            points.add(Vec3.atCenterOf(pos).add(side.getStepX() * 0.5, 0, side.getStepZ() * 0.5));
        }
        return points;
    }

    /** Whether the point is in reach with no block but the spot itself and no one in the way. */
    private static boolean clearTo(ClientLevel level, LocalPlayer player, Vec3 point, BlockPos pos) {
        Vec3 eye = player.getEyePosition();
        if (eye.distanceTo(point) > player.blockInteractionRange()) return false;
        // Outline shapes are used, so blocks with no collision still block sight.
        BlockHitResult hit = level.clip(new ClipContext(eye, point, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Everything that is in between counts, only the crystal's own spot does not.
        return (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos))
                && Clicks.noOneInTheWay(level, player, eye, point, null);
    }

    private static boolean crystalBase(BlockState state) {
        return state.is(Blocks.OBSIDIAN) || state.is(Blocks.BEDROCK);
    }

    /** Where a crystal on the base stands: the center of its top face. */
    private static Vec3 crystalCenter(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
    }

    /** The two blocks above the base a crystal needs free. */
    private static AABB crystalSpace(BlockPos pos) {
        // Two blocks tall, exactly the cells above the base.
        return new AABB(pos.getX(), pos.getY() + 1, pos.getZ(), pos.getX() + 1, pos.getY() + 3, pos.getZ() + 1);
    }

    /** The crystal's own body once standing on the base. */
    private static AABB crystalBox(BlockPos pos) {
        return new AABB(pos.getX() - 0.5, pos.getY() + 1, pos.getZ() - 0.5,
                pos.getX() + 1.5, pos.getY() + 3, pos.getZ() + 1.5);
    }

    private static @Nullable EndCrystal crystalOn(ClientLevel level, BlockPos pos) {
        BlockPos above = pos.above();
        // Only a crystal standing exactly on the cell above the base counts.
        for (EndCrystal crystal : level.getEntitiesOfClass(EndCrystal.class, new AABB(above))) {
            if (!crystal.isRemoved() && crystal.blockPosition().equals(above)) return crystal;
        }
        return null;
    }

    /** The hotbar slot with the strongest knockback weapon, swords preferred, or -1. */
    private static int swordSlot(LocalPlayer player) {
        Inventory inventory = player.getInventory();
        int best = -1;
        int bestScore = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack stack = inventory.getItem(i);
            int knockback = knockback(stack);
            // Items without knockback are never chosen, since the best score starts at 0.
            if (knockback <= 0 || stack.has(DataComponents.PIERCING_WEAPON)) continue;
            int score = knockback * 2 + (stack.is(ItemTags.SWORDS) ? 1 : 0);
            if (score > bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return best;
    }

    private static int knockback(ItemStack stack) {
        for (var entry : stack.getEnchantments().entrySet()) {
            // The level of the knockback entry, or 0 without one.
            if (entry.getKey().is(Enchantments.KNOCKBACK)) return entry.getIntValue();
        }
        return 0;
    }

    private static int slotOf(LocalPlayer player, Item item) {
        Inventory inventory = player.getInventory();
        // The held slot is preferred so no switch is needed; otherwise the lowest hotbar slot is
        // used.
        if (inventory.getSelectedItem().is(item)) return inventory.getSelectedSlot();
        for (int i = 0; i < 9; i++) {
            if (inventory.getItem(i).is(item)) return i;
        }
        return -1;
    }

    private void toast(String message) {
        Notifications.show(name(), message, Theme.ACCENT, true);
    }

    /** The setting's milliseconds, scaled by the speed setting. */
    private long delay(NumberSetting setting) {
        return Math.round(Speed.time(speed, setting.getDouble()));
    }

    private static long now() {
        return CameraTurn.now();
    }
}
