/*
 * Keeps a shared static list of timed toasts that show writes and render reads each frame.
 * moduleToggled turns an on/off state into a label and color, then calls show. show replaces any
 * toast with the same title and appends the new one. render removes expired entries, then draws
 * the rest with the newest at the bottom and older ones stacked upward. Each toast slides in from
 * the right, fades out over its last FADE_OUT milliseconds and shows a bar that shrinks as its
 * lifetime runs out.
 */
package dev.belnovan.v6.gui;

import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.Easing;
import dev.belnovan.v6.render.Render2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

/** Stacked bottom-right toasts for module toggle feedback. Timed + animated, driven by {@link #moduleToggled}. */
public final class Notifications {
    /**
     * All three are milliseconds compared against Util.getMillis(): LIFETIME is the default
     * visible span, FADE_IN the entry span and FADE_OUT the closing fade.
     */
    private static final long LIFETIME = 1800;
    private static final long FADE_IN = 220;
    private static final long FADE_OUT = 300;

    private Notifications() {}

    /**
     * created is the Util.getMillis() timestamp taken in show; lifetime is that toast's span in
     * milliseconds, never below 520.
     */
    private record Toast(String title, String value, int color, boolean highlight, long created, long lifetime) {}
    private static final List<Toast> TOASTS = new ArrayList<>();

    public static void moduleToggled(String module, boolean enabled) {
        show(module, enabled ? "ON" : "OFF", enabled ? Theme.ACCENT : Theme.TEXT_MUTED, enabled);
    }

    public static void show(String title, String value, int color, boolean highlight) {
        show(title, value, color, highlight, LIFETIME);
    }

    public static void show(String title, String value, int color, boolean highlight, long lifetime) {
        // Replace any existing toast with the same title.
        TOASTS.removeIf(t -> t.title.equals(title));
        // The lifetime floor of 520 equals FADE_IN 220 plus FADE_OUT 300, so the entry and closing
        // fades never overlap.
        TOASTS.add(new Toast(title, value, color, highlight, Util.getMillis(), Math.max(520, lifetime)));
        // New toasts are appended, so index 0 is the oldest; dropping it keeps at most five.
        if (TOASTS.size() > 5) TOASTS.remove(0);
    }

    public static void render(GuiGraphicsExtractor g) {
        if (TOASTS.isEmpty()) return;
        Font font = Minecraft.getInstance().font;
        long now = Util.getMillis();
        float bottom = g.guiHeight() - 8;

        // Expired toasts are removed before layout so stacking only counts live ones; a toast
        // whose age exactly equals its lifetime is still drawn once.
        Iterator<Toast> it = TOASTS.iterator();
        while (it.hasNext()) {
            Toast expired = it.next();
            if (now - expired.created > expired.lifetime) it.remove();
        }

        // Walks newest-first so the latest toast takes the bottom slot and each older one goes
        // above it.
        for (int i = TOASTS.size() - 1; i >= 0; i--) {
            Toast t = TOASTS.get(i);
            long age = now - t.created;
            // in runs from 0 to 1 over the first 220 ms through Easing.outBack and drives only the
            // slide; opacity uses the plain linear ratio below.
            float in = Easing.outBack(Math.min(1f, age / (float) FADE_IN));
            // out falls from 1 to 0 across the final FADE_OUT span, e.g. lifetime 1800 and age
            // 1650 give 1 - (1650 - 1500) / 300 = 0.5.
            float out = age > t.lifetime - FADE_OUT ? 1f - (age - (t.lifetime - FADE_OUT)) / (float) FADE_OUT : 1f;
            // Opacity is the smaller of the linear fade-in and the fade-out, clamped to 0..1.
            float alpha = Math.max(0f, Math.min(1f, Math.min(age / (float) FADE_IN, out)));

            String state = t.value;
            float w = font.width(t.title) + font.width(state) + 30;
            float h = 18;
            // slide in from the right
            float x = g.guiWidth() - 8 - w + (1f - in) * (w + 12);
            float y = bottom - h;

            int accent = t.color;

            Render2D.shadow(g, x, y + 2, w, h, 6, 10, ColorUtil.multiplyAlpha(Theme.SHADOW, alpha));
            Render2D.gradientV(g, x, y, w, h, 6, ColorUtil.multiplyAlpha(Theme.PANEL_TOP, alpha), ColorUtil.multiplyAlpha(Theme.PANEL_BOTTOM, alpha));
            Render2D.outlineGradientH(g, x, y, w, h, 6, 0.75f,
                    ColorUtil.withAlpha(accent, Math.round(200 * alpha)),
                    ColorUtil.withAlpha(t.highlight ? ColorUtil.lerp(accent, Theme.ACCENT_2, .5f) : accent, Math.round(90 * alpha)));
            if (t.highlight) Render2D.shadow(g, x + 7, y + h / 2 - 2, 4, 4, 2, 4, ColorUtil.withAlpha(accent, Math.round(170 * alpha)));
            Render2D.circle(g, x + 9, y + h / 2, 2, ColorUtil.multiplyAlpha(accent, alpha));
            Render2D.text(g, font, t.title, x + 16, y + 5, ColorUtil.multiplyAlpha(Theme.TEXT, alpha));
            Render2D.text(g, font, state, x + w - 7 - font.width(state), y + 5, ColorUtil.multiplyAlpha(accent, alpha));

            // countdown bar draining under the toast
            float life = 1f - Math.min(1f, age / (float) t.lifetime);
            Render2D.gradientH(g, x + 6, y + h - 2, (w - 12) * life, 1, .5f,
                    ColorUtil.withAlpha(accent, Math.round(160 * alpha)),
                    ColorUtil.withAlpha(t.highlight ? ColorUtil.lerp(accent, Theme.ACCENT_2, .5f) : accent, Math.round(160 * alpha)));

            bottom = y - 4; // stack upward
        }
    }
}
