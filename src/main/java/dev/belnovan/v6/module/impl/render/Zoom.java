package dev.belnovan.v6.module.impl.render;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.KeybindSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/** Hold (or toggle) a key to ease the camera FOV towards a zoomed-in target. The scroll wheel adjusts
 *  the zoom level while zooming, and the hand can be hidden while zoomed (default on). */
public final class Zoom extends dev.belnovan.v6.module.Module {

    private static final Identifier ICON = Belnovan.id("textures/gui/icon/search.png");

    /** Scroll limits for the zoom level. */
    private static final double MIN_ZOOM = 1.25, MAX_ZOOM = 50.0;
    /** Multiplier per ±1 scroll notch. */
    private static final double SCROLL_STEP = 1.2;
    /** Exponential ease rate, log-FOV per second. Symmetric in and out. */
    private static final double EASE_SPEED = 14.0;
    /** How long the level readout stays up after a zoom start or scroll change. */
    private static final long LEVEL_SHOW_MILLIS = 1500L;

    private final KeybindSetting zoomKey = add(new KeybindSetting("Zoom Key", GLFW.GLFW_KEY_C));
    private final ModeSetting mode = add(new ModeSetting("Mode", "Hold", "Hold", "Toggle"));
    /** Zoom strength applied when zooming starts: the FOV is divided by it. */
    private final NumberSetting amount = add(new NumberSetting("Zoom", 4.0, 1.5, 10.0, 0.5, "x"));
    private final BoolSetting scroll = add(new BoolSetting("Scroll Zoom", true));
    private final BoolSetting smooth = add(new BoolSetting("Smooth", true));
    private final BoolSetting lowerSensitivity = add(new BoolSetting("Lower Sensitivity", true));
    private final BoolSetting cinematic = add(new BoolSetting("Cinematic Camera", false));
    private final BoolSetting hideHand = add(new BoolSetting("Hide Hand", true));
    private final BoolSetting showLevel = add(new BoolSetting("Show Level", true));

    private final Animation levelFade = new Animation(12f, 0f);

    private boolean zooming, toggledOn, keyWasDown;
    private double target = 1.0;   // strength the scroll wheel is steering
    private double current = 1.0;  // smoothed strength the FOV/sensitivity read from
    private long lastUpdateNanos = -1L, lastDrawNanos = -1L;
    private long levelShownUntil;
    private Boolean savedSmoothCamera;
    /** The constructed instance, used by the keybind check. */
    private static Zoom self;

    /** Live instance for static hooks. */
    private static Zoom instance() { return ModuleManager.INSTANCE.get(Zoom.class); }

    public Zoom() {
        super("Zoom", "Hold a key to zoom in", Category.RENDER);
        // The static key-conflict check reads this field rather than asking the module manager.
        self = this;
        // Registered once; drawLevel checks whether the module is enabled itself.
        HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR, Belnovan.id("zoom_level"),
                (graphics, deltaTracker) -> drawLevel(graphics));
    }

    /** Warns when another mod's zoom binding is on the same key as this module's. */
    @Override protected void onEnable() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.options == null) return;
            for (KeyMapping km : mc.options.keyMappings)
                if (blocksOtherZoom(km)) {
                    Notifications.show(name(), "Another mod's zoom is on " + zoomKey.display() + " too: Belnovan's Zoom takes it while it's on", Theme.ACCENT, false);
                    return; // one warning is enough
                }
        } catch (RuntimeException ignored) { /* options not loaded yet */ }
    }

    /** True when this module will take {@code km}'s zoom key away from it: {@code km} is a zoom binding
     *  whose saved key matches this module's bound zoom key. */
    public static boolean blocksOtherZoom(KeyMapping km) {
        Zoom zoom = self;
        if (zoom == null || !zoom.isEnabled() || !zoom.zoomKey.isBound()) return false;
        String name = km.getName();
        // Matches a key mapping whose name contains "zoom" in any case and whose saved key string
        // equals this module's key.
        return name != null && name.toLowerCase(Locale.ROOT).contains("zoom")
                && km.saveString().equals(InputConstants.Type.KEYSYM.getOrCreate(zoom.zoomKey.key()).getName());
    }

    @Override protected void onDisable() {
        toggledOn = false;
        // Ends any zoom so a forced smooth camera is handed back even when disabled mid-zoom.
        stopZooming(Minecraft.getInstance());
    }

    /** Zoomed vertical FOV: the base FOV divided by the current zoom strength, unchanged when not zoomed. */
    public static float zoomFov(float fov) {
        Zoom z = instance();
        if (z == null) return fov;
        z.update();
        // Strengths within 0.0001 of 1 count as no zoom and return the FOV unchanged.
        if (z.current <= 1.0001) return fov;
        return (float) (fov / z.current);
    }

    /** Mouse-movement multiplier matching the zoomed FOV so aim scales with what the screen shows
     *  (the inverse of the zoom strength, while "Lower Sensitivity" is on). */
    public static double sensitivityScale() {
        Zoom z = instance();
        // At 4x zoom mouse movement is scaled to 0.25. This reads current as zoomFov last left it
        // and doesn't advance the ease.
        return (z == null || !z.lowerSensitivity.enabled() || z.current <= 1.0001) ? 1.0 : 1.0 / z.current;
    }

    /** Scroll wheel hook: while zooming, step the zoom level and consume the event. One notch = one
     *  {@link #SCROLL_STEP}; with discrete scrolling each event counts as one notch, otherwise the delta
     *  scales the step. */
    public static boolean onScroll(double yOffset) {
        Zoom z = instance();
        Minecraft mc = Minecraft.getInstance();
        // Returning false leaves the scroll to its normal handling whenever the module isn't
        // zooming, a screen is open or there is no player.
        if (z == null || !z.zooming || !z.scroll.enabled() || yOffset == 0 || mc.gui.screen() != null || mc.player == null) return false;
        double notches = mc.options.discreteMouseScroll().get() ? Math.signum(yOffset) : yOffset;
        // Notches multiply or divide: target 4 up one notch gives 4.8, down one gives about 3.33.
        // The clamp keeps the result within 1.25 to 50.
        z.target = Mth.clamp(z.target * Math.pow(SCROLL_STEP, notches), MIN_ZOOM, MAX_ZOOM);
        z.levelShownUntil = Util.getMillis() + LEVEL_SHOW_MILLIS;
        return true;
    }

    /** Whether the hand should be hidden: "Hide Hand" is on and the view is noticeably zoomed. */
    public static boolean hidesHand() {
        Zoom z = instance();
        // A wider threshold than the FOV check, so the hand comes back near the end of the
        // zoom-out ease rather than at exactly 1.0.
        return z != null && z.hideHand.enabled() && z.current > 1.05;
    }

    /** Per-frame state: zoom-key polling (hold, or toggle on the key's press edge), starting/stopping the
     *  zoom, and the smoothed current strength. Runs from {@link #zoomFov}. */
    private void update() {
        Minecraft mc = Minecraft.getInstance();
        long now = Util.getNanos();
        // The first call has no previous frame, so dt is 0 and nothing moves. Gaps over 0.1 s,
        // such as a pause or a stall, are capped so the ease can't jump to the goal in one step.
        double dt = lastUpdateNanos < 0 ? 0 : Math.min(0.1, (now - lastUpdateNanos) / 1_000_000_000.0);
        lastUpdateNanos = now;

        // The key reads as up while any screen is open, so pressing the bound key in chat neither
        // holds nor toggles the zoom.
        boolean keyDown = isEnabled() && zoomKey.isBound() && mc.gui.screen() == null
                && InputConstants.isKeyDown(mc.getWindow(), zoomKey.key());
        boolean wantZoom;
        if (mode.is("Toggle")) {
            // Flips only on the press edge, so holding the key across many frames toggles once.
            if (keyDown && !keyWasDown) toggledOn = !toggledOn;
            // A disabled module never zooms, even if toggledOn is still set.
            wantZoom = toggledOn && isEnabled();
        } else {
            // Cleared in Hold mode so a switch to Toggle starts unzoomed.
            toggledOn = false;
            wantZoom = keyDown;
        }
        keyWasDown = keyDown;
        if (wantZoom && !zooming) startZooming(mc);
        else if (!wantZoom && zooming) stopZooming(mc);

        // Smooth in log space, proportional to the remaining distance, so zooming in and out follow
        // the same curve.
        double goal = zooming ? target : 1.0;
        if (!smooth.enabled()) current = goal;
        else {
            double lg = Math.log(goal);
            // This moves a fixed share of the remaining log distance. At 60 fps dt is about 0.0167
            // s and 1 - exp(-14 * 0.0167) is about 0.21, so roughly a fifth of the way each frame.
            double next = Math.log(current) + (lg - Math.log(current)) * (1 - Math.exp(-EASE_SPEED * dt));
            // Snaps once within 0.002 in log space (about 0.2%), so current lands exactly on 1.0
            // when zooming out; the 1.0001 checks rely on that to report no zoom.
            current = Math.abs(next - lg) < 0.002 ? goal : Math.exp(next);
        }
    }

    private void startZooming(Minecraft mc) {
        zooming = true;
        // Each zoom restarts from the configured strength; scroll changes from the previous zoom
        // are dropped.
        target = amount.getDouble();
        levelShownUntil = Util.getMillis() + LEVEL_SHOW_MILLIS;
        // The player's own smooth-camera value is saved only once, so a second start can't
        // overwrite it with the forced true.
        if (cinematic.enabled() && savedSmoothCamera == null) {
            savedSmoothCamera = mc.options.smoothCamera;
            mc.options.smoothCamera = true;
        }
    }

    private void stopZooming(Minecraft mc) {
        zooming = false;
        // Restores only what startZooming saved; with Cinematic Camera off the option is left as
        // it was.
        if (savedSmoothCamera != null) {
            mc.options.smoothCamera = savedSmoothCamera;
            savedSmoothCamera = null;
        }
    }

    private void drawLevel(GuiGraphicsExtractor g) {
        long now = Util.getNanos();
        // Keeps its own clock, separate from update(), because this runs from the HUD callback.
        float dt = lastDrawNanos < 0 ? 0 : Math.min(0.1f, (now - lastDrawNanos) / 1_000_000_000f);
        lastDrawNanos = now;
        levelFade.target(isEnabled() && showLevel.enabled() && zooming && Util.getMillis() < levelShownUntil).update(dt);
        float a = levelFade.get();
        if (a < 0.01f) return;

        Font font = Minecraft.getInstance().font;
        String text = String.format(Locale.ROOT, "%.1fx", current);
        float pad = 6f, icon = 7f, gap = 4f, h = 13f;
        float w = pad + icon + gap + font.width(text) + pad;
        // Centred horizontally 12 px below screen centre; it sits 4 px lower when transparent and
        // slides up as it fades in.
        float x = Math.round((g.guiWidth() - w) / 2f), y = Math.round(g.guiHeight() / 2f + 12 + (1 - a) * 4);
        float r = h / 2f;
        Render2D.shadow(g, x, y + 1.5f, w, h, r, 6f, ColorUtil.withAlpha(0x000000, Math.round(120 * a)));
        Render2D.rect(g, x, y, w, h, r, ColorUtil.withAlpha(0x0D0C15, Math.round(205 * a)));
        Render2D.outlineGradientH(g, x, y, w, h, r, 0.75f,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round(210 * a)), ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(150 * a)));
        Render2D.icon(g, ICON, x + pad, y + 3, icon, ColorUtil.withAlpha(Theme.ACCENT, Math.round(255 * a)));
        Render2D.text(g, font, text, x + pad + icon + gap, y + 3, ColorUtil.multiplyAlpha(Theme.TEXT, a));
    }
}
