package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.mixin.MinecraftInvoker;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

final class CameraTurn {

    private float homeYaw, homePitch;
    private boolean turning; // glide is underway
    private boolean turned; // owes a settle back to home
    private @Nullable Vec3 toward; // where the glide is headed (else home)
    private float fromYaw, fromPitch;
    private long start, end;

    // ON: already facing the point
    // TURNING: still gliding toward it
    // BLOCKED: glide finished but the point still isn't hit
    enum Aim { ON, TURNING, BLOCKED }

    // effect: remembers the current rotation as home and clears the glide state
    void home(LocalPlayer player) {
        homeYaw = player.getYRot();
        homePitch = player.getXRot();
        turning = false;
        turned = false;
    }

    boolean turning() {
        return turning;
    }

    boolean turned() {
        return turned;
    }

    // true: the current glide's time is over
    boolean timeUp() {
        return now() >= end;
    }

    // effect: starts a glide of the given length toward a point (null: home)
    void start(LocalPlayer player, @Nullable Vec3 point, long ms) {
        turning = true;
        turned = true;
        toward = point;
        fromYaw = player.getYRot();
        fromPitch = player.getXRot();
        start = now();
        end = start + ms;
    }

    // effect: restarts a running glide from the current rotation with a new length
    void resume(LocalPlayer player, long ms) {
        if (turning) start(player, toward, ms);
    }

    // effect: glides toward the point unless already on it; once the glide's
    // time is up, snaps onto the point, re-picks the crosshair target and
    // reports whether it's on now
    Aim aim(Minecraft mc, LocalPlayer player, Vec3 point, BooleanSupplier on, long ms) {
        if (!turning) {
            if (on.getAsBoolean()) return Aim.ON;
            start(player, point, ms);
        }
        toward = point;
        if (now() < end) return Aim.TURNING;

        float[] to = rotationTo(player.getEyePosition(), point);
        turnTo(player, to[0], to[1]);
        turning = false;
        ((MinecraftInvoker) mc).belnovan$pick(1f);
        return on.getAsBoolean() ? Aim.ON : Aim.BLOCKED;
    }

    // true: the camera is facing the point
    boolean look(Minecraft mc, LocalPlayer player, Vec3 point, long ms) {
        return aim(mc, player, point, () -> facing(player, point), ms) == Aim.ON;
    }

    private static boolean facing(LocalPlayer player, Vec3 point) {
        float[] to = rotationTo(player.getEyePosition(), point);
        return Math.abs(Mth.wrapDegrees(to[0] - player.getYRot())) < 0.1f && Math.abs(to[1] - player.getXRot()) < 0.1f;
    }

    // effect: snaps back to the home rotation and ends the glide
    void settle(LocalPlayer player) {
        turnTo(player, homeYaw, homePitch);
        turning = false;
    }

    void stop() {
        turning = false;
    }

    // when: every render frame while a glide's underway
    // effect: eases the rotation from where the glide began toward its point (or home)
    void frame(LocalPlayer player) {
        double frac = end > start ? Math.min(1.0, Math.max(0.0, (double) (now() - start) / (end - start))) : 1.0;
        float eased = (float) (frac * frac * frac * (frac * (6.0 * frac - 15.0) + 10.0));
        float toYaw = homeYaw, toPitch = homePitch;
        if (toward != null) {
            float[] to = rotationTo(player.getEyePosition(), toward);
            toYaw = to[0];
            toPitch = to[1];
        }
        turnTo(player, fromYaw + Mth.wrapDegrees(toYaw - fromYaw) * eased,
            fromPitch + (toPitch - fromPitch) * eased);
    }

    // effect: turns the player to the rotation through player.turn, undoing its 0.15 scaling
    static void turnTo(LocalPlayer player, float yaw, float pitch)  {
        player.turn(Mth.wrapDegrees(yaw - player.getYRot()) / 0.15, (pitch - player.getXRot()) / 0.15);
    }

    // returns [yaw, pitch] looking from eye to point
    static float[] rotationTo(Vec3 eye, Vec3 point) {
        double dx = point.x - eye.x, dy = point.y - eye.y, dz = point.z - eye.z;
        return new float[] {
            (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0),
            (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)))
        };
    }

    static long now() {
        return System.nanoTime() / 1_000_000L;
    }
}
