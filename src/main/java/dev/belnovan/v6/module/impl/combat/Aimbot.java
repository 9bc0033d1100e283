package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Aim assist. Every frame it finds the best target and eases the
 * player's rotation toward it. The Smoothness setting maps to a
 * frame-rate-independent exponential ease; the Speed multiplies how
 * fast the turn can go.
 */
public final class Aimbot extends dev.belnovan.v6.module.Module {
    private final NumberSetting speed = add(Speed.setting());
    private final NumberSetting smoothness = add(new NumberSetting("Smoothness", 50.0, 0.0, 100.0, 1.0, ""));
    private final NumberSetting range = add(new NumberSetting("Range", 6.0, 1.0, 20.0, 0.5, " m"));
    private final NumberSetting fov = add(new NumberSetting("FOV", 90.0, 10.0, 360.0, 5.0, "°"));
    private final ModeSetting aimPoint = add(new ModeSetting("Aim Point", "Center", "Head", "Center", "Feet"));
    private final ModeSetting priority = add(new ModeSetting("Priority", "Angle", "Angle", "Distance", "Health"));
    private final BoolSetting players = add(new BoolSetting("Players", true));
    private final BoolSetting hostile = add(new BoolSetting("Hostile Mobs", false));
    private final BoolSetting passive = add(new BoolSetting("Passive Mobs", false));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", false));
    private final BoolSetting requireClick = add(new BoolSetting("Require Click", false));

    /** Picked once, tracked until invalid — never hops targets mid-turn. */
    private @Nullable Entity target;
    private long lastFrame = -1L;

    public Aimbot() {
        super("Aimbot", "Locks your aim onto targets", Category.COMBAT);
    }

    @Override
    protected void onDisable() {
        target = null;
    }

    /** Per-frame turn toward the current target. */
    public void onFrame() {
        long now = System.nanoTime();
        float dt = lastFrame < 0 ? 0f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        // Don't fight other modules: let AutoAnchor, DTap and Autopilot
        // drive the camera without interference.
        if (!isEnabled() || AutoAnchor.busy() || DTap.busy()
                || Autopilot.driving()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.gui.screen() != null
                || !player.isAlive() || player.isSpectator()) {
            target = null;
            return;
        }
        // Only engage while the attack key is held, if required.
        if (requireClick.enabled() && !mc.options.keyAttack.isDown()) {
            target = null;
            return;
        }

        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec3 eye = player.getEyePosition(partial);

        // Keep the locked target while it stays valid (1.1x range and
        // 1.25x cone to drop it), else pick a new one.
        if (target != null
                && !isValid(target, player, eye, partial, range.getDouble() * 1.1,
                        Math.min(360, fov.getDouble() * 1.25))) {
            target = null;
        }
        if (target == null) {
            target = findTarget(mc, player, eye, partial);
        }
        if (target == null) {
            return;
        }

        float[] wanted = rotationsTo(eye, aimPosition(target, partial));
        float yawDelta = Mth.wrapDegrees(wanted[0] - player.getYRot());
        float pitchDelta = wanted[1] - player.getXRot();

        // Frame-rate-independent ease; smoothness 0 snaps.
        double s = smoothness.getDouble();
        float factor;
        if (s <= 0) {
            factor = 1f;
        } else {
            factor = (float) (1.0 - Math.exp(-turnRate(s, Speed.factor(speed)) * dt));
        }
        float stepYaw = yawDelta * factor;
        float stepPitch = pitchDelta * factor;
        if (Math.abs(stepYaw) < 1e-4f && Math.abs(stepPitch) < 1e-4f) {
            return;
        }

        // player.turn scales its input by 0.15; dividing by 0.15
        // compensates for that.
        player.turn(stepYaw / 0.15, stepPitch / 0.15);
    }

    /** Turn rate (1/s): 1.5 at full smoothness up to 46.5 at none,
     *  multiplied by the Speed factor. */
    public static double turnRate(double smoothness, double speedFactor) {
        return (1.5 + 45.0 * Math.pow(1.0 - smoothness / 100.0, 2.2)) * speedFactor;
    }

    private @Nullable Entity findTarget(Minecraft mc, LocalPlayer player, Vec3 eye, float partial) {
        double r = range.getDouble();
        List<Entity> candidates = mc.level.getEntities(player, player.getBoundingBox().inflate(r), e -> true);
        Entity best = null;
        double bestScore = Double.MAX_VALUE;
        for (Entity entity : candidates) {
            if (!isValid(entity, player, eye, partial, r, fov.getDouble())) {
                continue;
            }
            double score = switch (priority.get()) {
                case "Distance" -> entity.distanceToSqr(player);
                case "Health" -> ((LivingEntity) entity).getHealth(); // lowest health first
                default -> angleTo(player, eye, aimPosition(entity, partial));
            };
            if (score < bestScore) {
                bestScore = score;
                best = entity;
            }
        }
        return best;
    }

    private boolean isValid(Entity entity, LocalPlayer player, Vec3 eye, float partial, double maxRange, double maxFov) {
        if (!TargetFilter.matches(entity, player, players.enabled(), hostile.enabled(), passive.enabled())) {
            return false;
        }
        Vec3 aim = aimPosition(entity, partial);
        if (aim.distanceTo(eye) > maxRange) {
            return false;
        }
        if (maxFov < 360 && angleTo(player, eye, aim) > maxFov / 2.0) {
            return false;
        }
        return throughWalls.enabled() || player.hasLineOfSight(entity);
    }

    private Vec3 aimPosition(Entity entity, float partial) {
        Vec3 feet = entity.getPosition(partial);
        return switch (aimPoint.get()) {
            case "Head" -> feet.add(0, entity.getEyeHeight() - 0.05, 0);
            case "Feet" -> feet.add(0, Math.min(0.25, entity.getBbHeight() * 0.25), 0);
            default -> feet.add(0, entity.getBbHeight() * 0.5, 0);
        };
    }

    /** Angle (degrees) between the player's look ray and a point. */
    private static double angleTo(LocalPlayer player, Vec3 eye, Vec3 point) {
        float[] rot = rotationsTo(eye, point);
        double yaw = Mth.wrapDegrees(rot[0] - player.getYRot());
        double pitch = rot[1] - player.getXRot();
        return Math.sqrt(yaw * yaw + pitch * pitch);
    }

    /** {yaw, pitch} the camera needs to look from {@code from} at {@code to}. */
    private static float[] rotationsTo(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        return new float[] { yaw, Mth.clamp(pitch, -90f, 90f) };
    }
}
