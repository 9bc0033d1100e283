package dev.belnovan.v6.module.impl.world.autopilot;

import dev.belnovan.v6.mixin.MinecraftInvoker;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/// Drives the body along a planned [Move] list, tick by tick.
///
/// Steering is pure tick logic. Aiming sets a target angle that [#turn] eases towards, at no less
/// than MIN_TURN degrees a second, however ticks and frames interleave.
/// Breaking drives the body's own block breaking — aim, start, continue, finish, like a player
/// holding the mouse.
final class Driver {
    /**
     * WORKING means call again next tick. DONE means the path is walked or the block is gone.
     * STUCK always comes with a reason in why().
     */
    enum Status {WORKING, DONE, STUCK}

    /// Told about each block the driver broke, with the state it had before.
    interface Listener {
        void broken(BlockPos pos, BlockState was);
    }

    /// The slowest the crosshair turns, degrees a second.
    private static final double MIN_TURN = 150;
    /// The smoothing's time constant, seconds.
    private static final double TURN_TIME = 0.055;

    /// Offsets across a face, as fractions of its size, tried when aiming: the centre, then the edges,
    /// then the corners.
    private static final double[][] FACE_POINTS = {{0, 0}, {0.3, 0}, {-0.3, 0}, {0, 0.3}, {0, -0.3},
        {0.3, 0.3}, {-0.3, -0.3}, {0.3, -0.3}, {-0.3, 0.3}};
    /// A few free ticks off the path — landings, water settling.
    private static final int OFF_PATH_TICKS = 30;
    /**
     * How many ticks in a row the crosshair may miss the target before giving up. The count goes
     * back to zero as soon as it lands.
     */
    private static final int AIM_TICKS = 30;
    /// How often a broken block may reappear before we stop trying it.
    private static final int COMES_BACK = 3;

    /**
     * Positions packed with BlockPos.asLong. A block that never breaks, or keeps coming back, is
     * added here before the driver reports STUCK.
     */
    private final LongSet avoid;
    /// Playing back this path, and from which move in it.
    private List<Move> path = List.of();
    private int index;
    /// How long we've been on this move, and how long it may take.
    private int moveTicks, moveLimit;
    /// How long we've been off it.
    private int offTicks;
    private int aimTicks;
    private @Nullable BlockPos breaking;
    private int breakingTicks, breakingLimit;
    /// How many times each block has been broken — a block seen again means a broken one just came
    /// back.
    private final Long2IntOpenHashMap broken = new Long2IntOpenHashMap();
    /// The blocks whose drops we want, so they are broken with a tool that harvests them.
    private @Nullable Predicate<BlockState> wanted;
    /**
     * The reason given for the last STUCK. It is never cleared, so it only means something right
     * after a STUCK.
     */
    private String why = "";

    /// Where the stick is pointed.
    private float forward, left;
    private boolean jump, sprint;

    /**
     * While this is false, turn only updates lastTurn. lookYaw and lookPitch are in degrees, in
     * the same convention as the player's rotation.
     */
    private boolean looking;
    private float lookYaw, lookPitch;
    /**
     * System.nanoTime of the last turn call. Zero means there has been no call yet.
     */
    private long lastTurn;

    Driver(LongSet avoid) { this.avoid = avoid; }

    /// The block the feet are in, measured half a block up so that standing on a slab or stair
    /// still counts as the block above it.
    static BlockPos feet(LocalPlayer player) {
        return BlockPos.containing(player.getX(), player.getY() + 0.5, player.getZ());
    }

    void want(@Nullable Predicate<BlockState> wanted) { this.wanted = wanted; }

    /**
     * Starts again from the first move. Any break in progress and the per-block break counts are
     * kept.
     */
    void follow(List<Move> path) {
        this.path = path;
        index = 0;
        moveTicks = 0;
        offTicks = 0;
        aimTicks = 0;
    }

    boolean hasPath() { return index < path.size(); }

    /// The moves not yet walked.
    List<Move> remaining() { return index < path.size() ? path.subList(index, path.size()) : List.of(); }

    @Nullable BlockPos breaking() { return breaking; }

    String why() { return why; }

    private Status stuck(String reason) { why = reason; return Status.STUCK; }

    void halt(Minecraft mc) {
        path = List.of();
        index = 0;
        release();
        stopBreaking(mc);
        looking = false;
    }

    void release() { forward = 0; left = 0; jump = false; sprint = false; }

    Input keys() {
        // Each axis of the stick presses its key only beyond 0.2 either way. Shift is never
        // pressed.
        return new Input(forward > 0.2f, forward < -0.2f, left > 0.2f, left < -0.2f, jump, false, sprint);
    }

    /// The stick as a vector (left, forward).
    Vec2 stick() { return new Vec2(left, forward); }

    /**
     * Call once per tick, with a player present. The stick is released first, so only what this
     * tick sets takes effect. The order is: advance, give-up checks, breaking, waiting for falling
     * blocks, then walking.
     */
    Status tick(Minecraft mc, Terrain t, Listener listener) {
        release();
        LocalPlayer p = mc.player;
        if (index >= path.size()) return Status.DONE;

        BlockPos feet = feet(p);
        // Look a few moves ahead, so a move passed in one tick still counts.
        for (int i = Math.min(path.size() - 1, index + 3); i >= index; i--) {
            if (arrived(p, feet, t, i)) {
                index = i + 1;
                moveTicks = 0;
                offTicks = 0;
                break;
            }
        }
        if (index >= path.size()) {
            stopBreaking(mc);
            return Status.DONE;
        }

        Move m = path.get(index);
        offTicks = m.passes(feet) ? 0 : offTicks + 1;
        if (offTicks > OFF_PATH_TICKS)
            return stuck("off the path at " + feet.toShortString() + " on " + m);
        // moveTicks goes back to zero on advancing, so the time budget is worked out once, on the
        // first tick of each move.
        if (moveTicks++ == 0) moveLimit = limit(t, m);
        if (moveTicks > moveLimit) return stuck("took too long on " + m);
        if (!safe(t, m)) return stuck("not safe any more: " + m);

        // Only the first block still standing is worked on, and the tick ends there.
        for (BlockPos b : m.breaks()) {
            if (t.passable(b)) continue;
            // Digging down: get over the middle of the starting block first.
            if (m.kind() == Move.Kind.DIG_DOWN && horizontal(p, m.from()) > 0.15) {
                steer(p, m.from().getX() + 0.5 - p.getX(), m.from().getZ() + 0.5 - p.getZ(), 0.3);
                lookAt(p, Vec3.atCenterOf(b).add(0, 0.5, 0)); // tilt down into the hole as we walk over
                return Status.WORKING;
            }
            return hit(mc, t, b, listener, 0) == Status.STUCK ? Status.STUCK : Status.WORKING;
        }
        // Every block is passable, so any break still running is abandoned.
        stopBreaking(mc);

        if (settling(mc.level, t, m)) {
            lookAt(p, Vec3.atCenterOf(m.to()));
            return Status.WORKING;
        }
        drive(p, t, m);
        return Status.WORKING;
    }

    /// Standing where this move ends — and either near its centre, or carrying straight on into a
    /// next move that nothing stands in the way of.
    private boolean arrived(LocalPlayer p, BlockPos feet, Terrain t, int i) {
        Move m = path.get(i);
        // Also counts as not arrived while in the air: the body must be on the ground or in water.
        if (!feet.equals(m.to()) || !p.onGround() && !p.isInWater()) return false;
        Move next = i + 1 < path.size() ? path.get(i + 1) : null;
        // Only flat moves in the same direction may be passed without centring.
        boolean straightOn = next != null && m.flat() && next.flat()
            && next.dx() == m.dx() && next.dz() == m.dz() && clear(t, next);
        return straightOn || horizontal(p, m.to()) <= 0.35;
    }

    private static boolean clear(Terrain t, Move m) {
        for (BlockPos b : m.breaks()) if (!t.passable(b)) return false;
        return true;
    }

    private static int limit(Terrain t, Move m) {
        // For example, one block of cost 20 gives 60 + 20 × 3 = 120 ticks, and a FALL adds 40. A
        // cost of 1e7 or more adds nothing, because safe() rejects such a move anyway.
        double ticks = 60; // the walk itself
        for (BlockPos b : m.breaks()) {
            double cost = t.breakCost(b);
            ticks += cost >= Terrain.NO ? 0 : cost * 3; // room for the breaking, with slack
        }
        if (m.kind() == Move.Kind.FALL) ticks += 40; // and for the landing
        // 6000 ticks is five minutes at 20 ticks a second.
        return (int) Math.min(6000, ticks); // five minutes at most
    }

    /// Whether the move is still safe, given what has been seen since it was planned.
    private static boolean safe(Terrain t, Move m) {
        BlockPos to = m.to();
        if (t.lava(to.getX(), to.getY(), to.getZ()) || t.lava(to.getX(), to.getY() + 1, to.getZ())) return false;
        // A floorTop below zero under the destination is only accepted in water.
        if (t.floorTop(to.getX(), to.getY() - 1, to.getZ()) < 0 && !t.water(to.getX(), to.getY(), to.getZ()))
            return false;
        for (BlockPos b : m.breaks())
            if (!t.passable(b) && t.breakCost(b) >= Terrain.NO) return false;
        return true;
    }

    private static boolean settling(ClientLevel level, Terrain t, Move m) {
        for (BlockPos b : m.breaks())
            if (t.aboutToFall(b.getX(), b.getY() + 1, b.getZ())) return true; // a block above is about to fall
        BlockPos to = m.to();
        // A block already in the air overhead, not yet landed: wait until it has.
        AABB column = new AABB(to.getX(), to.getY(), to.getZ(), to.getX() + 1, to.getY() + 10, to.getZ() + 1);
        return !level.getEntitiesOfClass(FallingBlockEntity.class, column).isEmpty();
    }

    private void drive(LocalPlayer p, Terrain t, Move m) {
        BlockPos to = m.to();
        double dx = to.getX() + 0.5 - p.getX(), dz = to.getZ() + 0.5 - p.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Speed is matched to the move: a flat stretch walks straight through its middle, and anything
        // that has to arrive — the last move, a bend, a move that isn't flat — closes the last of it
        // slowly.
        double speed = switch (m.kind()) {case DOWN -> 0.55; case FALL -> 0.40; case DIG_DOWN -> 0.30; default -> 1.0;};
        if (index == path.size() - 1 || !m.flat() || index + 1 >= path.size() || !path.get(index + 1).flat()
                || path.get(index + 1).dx() != m.dx() || path.get(index + 1).dz() != m.dz())
            speed = Math.min(speed, 0.2 + dist * 0.9); // ease off near the end of the move
        // Within 0.03 blocks of the centre the stick stays released.
        if (dist > 0.03) steer(p, dx, dz, speed);
        // Jumps only from the ground, within 1.3 blocks of the step up.
        if (m.kind() == Move.Kind.UP && p.onGround() && dist < 1.3) jump = true;
        if (p.isInWater() && to.getY() >= feet(p).getY()) jump = true; // swim up rather than sink
        // A clean run ahead: sprint, and look ahead along the way.
        sprint = m.flat() && sprintable(t);
        // Two blocks past the target along the move's direction, 0.7 below eye height.
        Vec3 ahead = new Vec3(to.getX() + 0.5 + m.dx() * 2, p.getEyeY() - 0.7, to.getZ() + 0.5 + m.dz() * 2);
        if (m.kind() == Move.Kind.DOWN || m.kind() == Move.Kind.FALL) ahead = Vec3.atCenterOf(to);
        else if (m.kind() == Move.Kind.UP) ahead = new Vec3(to.getX() + 0.5 + m.dx(), to.getY() + 1.2, to.getZ() + 0.5 + m.dz());
        lookAt(p, ahead);
    }

    private boolean sprintable(Terrain t) {
        int clear = 0;
        // The count stops at the first move that isn't flat and clear, or at the path's end. Fewer
        // than four such moves left means no sprint.
        for (int i = index; i < path.size() && clear < 4; i++, clear++) {
            Move m = path.get(i);
            if (!m.flat() || !clear(t, m)) break;
        }
        return clear >= 4;
    }

    /// Sets the stick so the body moves in the world direction (dx, dz) at the given fraction of full
    /// speed.
    private void steer(LocalPlayer p, double dx, double dz, double speed) {
        double length = Math.sqrt(dx * dx + dz * dz);
        // With no direction to go, the stick stays as release() left it.
        if (length < 1e-4) return;
        dx /= length;
        dz /= length;
        float yaw = p.getYRot() * Mth.DEG_TO_RAD;
        double sin = Mth.sin(yaw), cos = Mth.cos(yaw);
        // forward = (-sin, cos), left = (cos, sin) in world space.
        speed = Mth.clamp(speed, 0, 1);
        // At yaw 0 (facing +Z), dz = 1 gives forward = speed, and dx = 1 gives left = speed.
        forward = (float) ((-dx * sin + dz * cos) * speed);
        left = (float) ((dx * cos + dz * sin) * speed);
    }

    private static double horizontal(LocalPlayer p, BlockPos pos) {
        double dx = pos.getX() + 0.5 - p.getX(), dz = pos.getZ() + 0.5 - p.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    // Breaking — through the player's own gesture, so that the mining speed, the swings and the face
    // are a player's. One call per tick.

    Status breakAt(Minecraft mc, Terrain t, BlockPos pos, Listener listener) {
        // The body stands still while it breaks.
        release();
        if (t.passable(pos)) {
            stopBreaking(mc);
            return Status.DONE;
        }
        return hit(mc, t, pos, listener, 0);
    }

    /**
     * depth 0 is the asked-for block, depth 1 a block covering it. Only one covering block is
     * cleared, so a second one behind it gives STUCK.
     */
    private Status hit(Minecraft mc, Terrain t, BlockPos pos, Listener listener, int depth) {
        LocalPlayer p = mc.player;
        ClientLevel level = mc.level;
        BlockState state = level.getBlockState(pos);
        if (t.breakCost(pos) >= Terrain.NO) return stuck("mustn't break " + pos.toShortString() + " " + state);
        Vec3 point = aimPoint(level, p, pos);
        if (point == null) { // something covers it — clear that first
            BlockPos blocker = blocker(level, p, pos);
            if (depth == 0 && blocker != null && !blocker.equals(pos)
                && !level.getBlockState(blocker).isAir() && t.breakCost(blocker) < Terrain.NO
                && !Terrain.keep(level.getBlockState(blocker)))
                return hit(mc, t, blocker, listener, 1);
            return stuck("can't see " + pos.toShortString() + " " + state + " ("
                + (blocker == null ? "nothing" : blocker.toShortString()) + " in the way)");
        }

        // A block we want comes off with a tool that harvests it; anything else with whatever breaks
        // it.
        boolean drops = wanted != null && wanted.test(state);
        // A negative slot means no tool fits.
        int slot = drops ? t.tools.harvestSlot(state, level, pos) : t.tools.slot(state, level, pos);
        if (slot < 0) return stuck("no tool for " + state);
        Inventory inventory = p.getInventory();
        if (inventory.getSelectedSlot() != slot) inventory.setSelectedSlot(slot);
        lookAt(p, point);
        // Turning here, before the pick, lets the crosshair move within the same tick as the aim.
        turn(p);
        // Refresh what the crosshair is on after turning.
        ((MinecraftInvoker) mc).belnovan$pick(1);
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
            || !hit.getBlockPos().equals(pos)) {
            return ++aimTicks > AIM_TICKS
                ? stuck("crosshair never got onto " + pos.toShortString() + ": " + mc.hitResult) : Status.WORKING;
        }
        aimTicks = 0;
        // A new block gets a fresh budget of three times the tool's ticks plus 60, for example 20
        // ticks gives 120.
        if (!pos.equals(breaking)) {
            breaking = pos;
            breakingTicks = 0;
            breakingLimit = (int) Math.min(6000, t.tools.ticks(state, level, pos) * 3 + 60);
        }
        if (++breakingTicks > breakingLimit) { // the hit isn't taking
            avoid.add(pos.asLong());
            breaking = null;
            return stuck("never broke " + pos.toShortString());
        }

        Direction face = hit.getDirection();
        // The attack key's own call: it starts or continues the break, and when it goes through we
        // show the crack and swing the arm.
        if (mc.gameMode.continueDestroyBlock(pos, face)) {
            level.addBreakingBlockEffect(pos, face);
            p.swing(InteractionHand.MAIN_HAND);
        }
        // A change of state alone, such as an ore lighting up when hit, isn't a break.
        if (!level.getBlockState(pos).is(state.getBlock())) {
            breaking = null;
            // A falling block reappearing is just the next one dropping in; anything else that keeps
            // coming back is given up on.
            if (!(state.getBlock() instanceof FallingBlock)
                && broken.addTo(pos.asLong(), 1) + 1 > COMES_BACK) {
                avoid.add(pos.asLong());
                return stuck(pos.toShortString() + " keeps coming back");
            }
            listener.broken(pos, state);
        }
        return Status.WORKING;
    }

    void stopBreaking(Minecraft mc) {
        // Only abort a break that is still in progress.
        if (breaking != null && mc.gameMode != null && mc.gameMode.isDestroying()) mc.gameMode.stopDestroyBlock();
        breaking = null;
    }

    // Aim

    /// A point of pos that faces our eye and is in reach and sight, picking the one closest to where
    /// we already look.
    static @Nullable Vec3 aimPoint(ClientLevel level, LocalPlayer p, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
        // An empty shape gives null, which sends hit looking for a blocker.
        if (shape.isEmpty()) return null;
        AABB box = shape.bounds().move(pos);
        Vec3 eye = p.getEyePosition();
        double reach = p.blockInteractionRange();
        Vec3 view = p.getViewVector(1);
        Vec3 best = null;
        // Below any cosine, so the first visible point always wins.
        double bestDot = -2;
        Vec3 center = box.getCenter();
        // Half-extents of the shape's bounds, so a slab is aimed at its real faces, not the full
        // cube.
        double hx = (box.maxX - box.minX) / 2, hy = (box.maxY - box.minY) / 2, hz = (box.maxZ - box.minZ) / 2;
        for (Direction face : Direction.values()) {
            Vec3 mid = center.add(face.getStepX() * hx, face.getStepY() * hy, face.getStepZ() * hz);
            // The faces towards our eye only — never aim at the far side of the block.
            if ((eye.x - mid.x) * face.getStepX() + (eye.y - mid.y) * face.getStepY()
                + (eye.z - mid.z) * face.getStepZ() <= 1e-3) continue;
            for (double[] o : FACE_POINTS) {
                Vec3 point = switch (face.getAxis()) {
                    // An offset of 0.3 of the full size keeps each point 0.2 of the size in from
                    // the edge.
                    case X -> mid.add(0, o[0] * 2 * hy, o[1] * 2 * hz);
                    case Y -> mid.add(o[0] * 2 * hx, 0, o[1] * 2 * hz);
                    case Z -> mid.add(o[0] * 2 * hx, o[1] * 2 * hy, 0);
                };
                if (eye.distanceTo(point) > reach - 0.05) continue; // out of reach, with a small margin
                // The trace goes just past the point, so a point right on the surface still hits the
                // block.
                Vec3 to = point.subtract(eye);
                // Always extends 0.05 blocks past the point: a point 4 blocks away scales by
                // 1.0125. The max keeps a near-zero length from blowing up.
                Vec3 end = eye.add(to.scale(1 + 0.05 / Math.max(0.05, to.length())));
                BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
                // The ray must stop on pos itself, not on something in front of it.
                if (hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(pos)) continue;
                double dot = to.normalize().dot(view); // prefer the point nearest the crosshair
                if (dot > bestDot) {
                    bestDot = dot;
                    best = point;
                }
            }
        }
        return best;
    }

    private static @Nullable BlockPos blocker(ClientLevel level, LocalPlayer p, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
        // Traces to the shape's centre, or the block's centre when it has no shape.
        Vec3 target = shape.isEmpty() ? Vec3.atCenterOf(pos) : shape.bounds().move(pos).getCenter();
        BlockHitResult hit = level.clip(new ClipContext(p.getEyePosition(), target,
            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        return hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;
    }

    /// Sets the bearing the crosshair should head towards; [#turn] does the turning.
    void lookAt(LocalPlayer p, Vec3 point) {
        Vec3 eye = p.getEyePosition();
        double dx = point.x - eye.x, dy = point.y - eye.y, dz = point.z - eye.z;
        // Converts to the game's yaw, where 0 faces +Z. For example dx = 0, dz = 1 gives 0, and dx
        // = −1, dz = 0 gives 90.
        lookYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        // Positive pitch looks down, hence the minus.
        lookPitch = Mth.clamp((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), -90, 90);
        looking = true;
    }

    /// Eases the crosshair towards the last bearing asked for — an exponential approach, never slower
    /// than MIN_TURN degrees a second. Turns by a mouse delta, not by setting angles.
    void turn(LocalPlayer p) {
        long now = System.nanoTime();
        // The first call assumes one tick, 0.05 s.
        double dt = lastTurn == 0 ? 0.05 : Math.min(0.1, (now - lastTurn) / 1e9); // capped so a pause doesn't lurch the camera
        lastTurn = now;
        if (!looking || dt <= 0) return;
        // Wrapped so the turn takes the short way round: a target of 170 from −170 gives −20.
        double dy = Mth.wrapDegrees(lookYaw - p.getYRot());
        double dp = lookPitch - p.getXRot();
        // Close an exponential share of the gap, or at least the minimum turn, whichever is more.
        double share = 1 - Math.exp(-dt / TURN_TIME);
        double least = MIN_TURN * dt;
        double sy = Math.abs(dy) <= least ? dy : dy * Math.max(share, least / Math.abs(dy));
        double sp = Math.abs(dp) <= least ? dp : dp * Math.max(share, least / Math.abs(dp));
        if (Math.abs(sy) > 1e-4 || Math.abs(sp) > 1e-4)
            p.turn(sy / 0.15, sp / 0.15); // turn scales its input by 0.15
    }

    void stopLooking() { looking = false; }
}
