package dev.belnovan.v6.module.impl.world;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Detaches the camera from the player so the view flies freely through the world.
 */
public final class Freecam extends Module {
    private final NumberSetting speed = add(new NumberSetting("Speed", 20.0, 1.0, 100.0, 1.0, " b/s"));
    private final NumberSetting sprintBoost = add(new NumberSetting("Sprint Boost", 2.5, 1.0, 5.0, 0.1, "x"));
    private final NumberSetting smoothing = add(new NumberSetting("Smoothing", 55.0, 0.0, 90.0, 5.0, "%"));
    private final NumberSetting lookSensitivity = add(new NumberSetting("Look Sensitivity", 100.0, 25.0, 300.0, 5.0, "%"));
    private final NumberSetting lookSmoothing = add(new NumberSetting("Look Smoothing", 35.0, 0.0, 90.0, 5.0, "%"));
    private final BoolSetting seeCaves = add(new BoolSetting("See Caves", true));
    private final BoolSetting lightCaves = add(new BoolSetting("Light Caves", true));
    private final BoolSetting showPlayer = add(new BoolSetting("Show Player", true));

    private @Nullable Vec3 position;
    private Vec3 previous = Vec3.ZERO;
    private Vec3 velocity = Vec3.ZERO;

    // Mouse look separates input from presentation: `yaw/pitch` drift toward
    // the requested targets so sampled frames get intermediate angles instead
    // of waiting for the next fixed client tick.
    private float yaw, pitch;
    private float targetYaw, targetPitch;
    private long lookTime;

    private @Nullable ClientLevel level;
    /**
     * The user's original cave-culling state, restored on disable. `null` while we never overrode
     * it (the "See Caves" setting is off), so an enable/disable with it off leaves the user's
     * own preference alone.
     */
    private @Nullable Boolean savedSmartCull;

    public Freecam() {
        super("Freecam", "Fly the camera through walls", Category.WORLD);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isEnabled()) tick(client);
        });
        // Suppress the block outline while the camera is detached.
        LevelRenderEvents.BEFORE_BLOCK_OUTLINE.register((context, outline) -> !isActive());
    }

    /** The active instance when the feature is genuinely taking the camera, else null. */
    public static @Nullable Freecam active() {
        Freecam freecam = ModuleManager.INSTANCE.get(Freecam.class);
        return freecam != null && freecam.isActive() ? freecam : null;
    }

    /** True only once a position exists. */
    public boolean isActive() {
        return isEnabled() && position != null;
    }

    public boolean seesCaves() {
        return seeCaves.enabled();
    }

    public boolean lightsCaves() {
        return lightCaves.enabled();
    }

    public boolean showsPlayer() {
        return showPlayer.enabled();
    }

    @Override
    protected void onEnable() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            setEnabled(false);
            return;
        }
        position = player.getEyePosition(1.0F);
        previous = position;
        velocity = Vec3.ZERO;
        yaw = player.getYRot();
        pitch = player.getXRot();
        // Targets start at the current angles so the view does not drift on enable.
        targetYaw = yaw;
        targetPitch = pitch;
        // Resetting the clock keeps the first frame's dt from spanning the time the module was
        // off.
        lookTime = System.nanoTime();
        level = mc.level;
        applyCaveCulling(mc);
    }

    @Override
    protected void onDisable() {
        Minecraft mc = Minecraft.getInstance();
        // Restores only a value this module overrode.
        if (savedSmartCull != null) {
            mc.smartCull = savedSmartCull;
            savedSmartCull = null;
        }
        position = null;
        level = null;
    }

    /**
     * Turns off the vanilla `smartCull` option while "See Caves" is on, saving the user's
     * original value first so it can be restored once the setting or the module is turned off.
     * Repeated calls are idempotent.
     */
    private void applyCaveCulling(Minecraft mc) {
        if (seeCaves.enabled()) {
            if (savedSmartCull == null) savedSmartCull = mc.smartCull;
            mc.smartCull = false;
        } else if (savedSmartCull != null) {
            mc.smartCull = savedSmartCull;
            savedSmartCull = null;
        }
    }

    private void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        // A changed level means the stored position belongs to another world, so the module turns
        // itself off.
        if (player == null || mc.level == null || mc.level != level || !player.isAlive() || position == null) {
            setEnabled(false);
            return;
        }
        // Re-applied every tick so toggling "See Caves" takes effect while running.
        applyCaveCulling(mc);

        // Must be saved before moving so interpolation spans exactly this tick's step.
        previous = position;
        Vec3 desired = Vec3.ZERO;
        if (mc.gui.screen() == null) {
            Options options = mc.options;
            float forward = (options.keyUp.isDown() ? 1.0F : 0.0F) - (options.keyDown.isDown() ? 1.0F : 0.0F);
            float strafe = (options.keyLeft.isDown() ? 1.0F : 0.0F) - (options.keyRight.isDown() ? 1.0F : 0.0F);
            float vertical = (options.keyJump.isDown() ? 1.0F : 0.0F) - (options.keyShift.isDown() ? 1.0F : 0.0F);

            float sin = Mth.sin(yaw * Mth.DEG_TO_RAD);
            float cos = Mth.cos(yaw * Mth.DEG_TO_RAD);
            // Rotates the key input by the camera yaw. At yaw 0, forward maps to +Z.
            Vec3 direction = new Vec3(strafe * cos - forward * sin, vertical, forward * cos + strafe * sin);
            // Normalising keeps diagonals no faster than a single axis. The threshold keeps a zero
            // vector from being normalised.
            if (direction.lengthSqr() > 1.0E-6) {
                // Speed is in blocks per second and ticks run at 20 per second: 20 b/s moves 1
                // block per tick, or 2.5 while sprinting at the default boost.
                double perTick = speed.getDouble() / 20.0 * (options.keySprint.isDown() ? sprintBoost.getDouble() : 1.0);
                desired = direction.normalize().scale(perTick);
            }
        }
        // Keep keyboard motion deterministic on fixed client ticks; `cameraPosition`
        // interpolates between the previous and current tick positions.
        velocity = velocity.lerp(desired, 1.0 - smoothing.getDouble() / 100.0);
        // Ends the lerp's endless tail so the camera comes to a full stop.
        if (velocity.lengthSqr() < 1.0E-6) velocity = Vec3.ZERO;
        position = position.add(velocity);
    }

    public void turn(double xOffset, double yOffset) {
        float scale = 0.15F * lookSensitivity.getFloat() / 100.0F;
        // Mouse events can arrive at uneven display-frame boundaries.  Rotation
        // is therefore a target, while `updateLook` chases it by elapsed time.
        targetYaw += (float) xOffset * scale;
        // Only pitch is clamped. Yaw accumulates unwrapped, so chasing it never takes the long way
        // around.
        targetPitch = Mth.clamp(targetPitch + (float) yOffset * scale, -90.0F, 90.0F);
        // With no smoothing, angles apply here immediately rather than waiting for the next frame.
        if (lookSmoothing.getDouble() <= 0.0) {
            yaw = targetYaw;
            pitch = targetPitch;
        }
    }

    /**
     * Advance the camera toward the latest mouse target once per rendered frame.
     * Wall-clock dt keeps rotation speed stable at 30, 144, or uncapped FPS.
     */
    public void updateLook() {
        long now = System.nanoTime();
        // Capping dt at 0.25 s keeps a long stall from snapping the view straight to the target.
        double dt = Math.min((now - lookTime) / 1_000_000_000.0, 0.25);
        lookTime = now;

        double s = lookSmoothing.getDouble() / 100.0;
        // Smoothing=0 is raw input; a zero dt leaves the angles unchanged.
        if (s <= 0.0 || dt <= 0.0) {
            if (s <= 0.0) {
                yaw = targetYaw;
                pitch = targetPitch;
            }
            return;
        }

        // Exponential follow with a time constant derived from the smoothing amount.
        double seconds = 0.12 * s / (1.0 - s);
        // Time constant grows with smoothing: at 35% it is 0.12*0.35/0.65 ≈ 0.065 s, so a 60 FPS
        // frame (dt ≈ 0.0167) covers about 23% of the remaining angle. The setting caps at 90%, so
        // 1 - s never reaches zero.
        float follow = (float) (1.0 - Math.exp(-dt / seconds));
        yaw += (targetYaw - yaw) * follow;
        pitch += (targetPitch - pitch) * follow;
        // Snaps once both angles are within 0.001 degrees so the follow settles exactly.
        if (Math.abs(targetYaw - yaw) < 0.001F && Math.abs(targetPitch - pitch) < 0.001F) {
            yaw = targetYaw;
            pitch = targetPitch;
        }
    }

    public Vec3 cameraPosition(float partialTicks) {
        // After disable `position` is null, so this yields `previous` unchanged.
        Vec3 target = position == null ? previous : position;
        return previous.lerp(target, partialTicks);
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }
}
