/*
 * Holds the palette as static ARGB ints that renderers read directly. Fixed tokens are final,
 * while the themable ones start at their defaults and are rewritten by apply. apply derives the
 * panel, surface, backdrop and text shades from four base colors, and reset restores the defaults
 * through the same path. Whenever the given panel or text RGB matches the default, apply keeps the
 * hand-tuned shades. Otherwise it computes them by scaling the panel's channels with shade and by
 * blending the text toward the panel.
 */
package dev.belnovan.v6.gui;

import dev.belnovan.v6.gui.util.ColorUtil;

/**
 * Palette + geometry tokens. Kept together so tuning one constant restyles every surface.
 * Colors are ARGB ints so alpha is first-class.
 */
public final class Theme {
    /**
     * The public defaults are the four inputs to apply; the private defaults below are the
     * hand-tuned derived shades used when an input's RGB matches its default.
     */
    public static final int DEFAULT_ACCENT = ColorUtil.argb(255, 255, 61, 110);
    public static final int DEFAULT_ACCENT_2 = ColorUtil.argb(255, 140, 92, 255);
    public static final int DEFAULT_PANEL = ColorUtil.argb(255, 23, 21, 34);
    public static final int DEFAULT_TEXT = ColorUtil.argb(255, 245, 244, 250);

    private static final int DEFAULT_BACKDROP_TINT = ColorUtil.argb(150, 8, 6, 15);
    private static final int DEFAULT_PANEL_TOP = ColorUtil.argb(238, 23, 21, 34);
    private static final int DEFAULT_PANEL_BOTTOM = ColorUtil.argb(242, 12, 11, 19);
    private static final int DEFAULT_SURFACE = ColorUtil.argb(232, 17, 16, 26);
    private static final int DEFAULT_SURFACE_HOVER = ColorUtil.argb(240, 24, 22, 36);
    private static final int DEFAULT_TEXT_DIM = ColorUtil.argb(255, 168, 164, 188);
    private static final int DEFAULT_TEXT_MUTED = ColorUtil.argb(255, 108, 104, 130);

    /** Accent gradient colors. */
    public static int ACCENT = DEFAULT_ACCENT;
    public static int ACCENT_2 = DEFAULT_ACCENT_2;

    public static int BACKDROP_TINT = DEFAULT_BACKDROP_TINT;

    /** Panel base. */
    public static int PANEL_TOP = DEFAULT_PANEL_TOP;
    public static int PANEL_BOTTOM = DEFAULT_PANEL_BOTTOM;
    public static final int PANEL_GLOSS = ColorUtil.argb(16, 255, 255, 255);
    public static final int BORDER = ColorUtil.argb(24, 255, 255, 255);
    public static final int SHADOW = ColorUtil.argb(160, 0, 0, 0);

    /** Inner surfaces (setting cards, feature rows). */
    public static int SURFACE = DEFAULT_SURFACE;
    public static int SURFACE_HOVER = DEFAULT_SURFACE_HOVER;
    public static final int ROW_HOVER = ColorUtil.argb(14, 255, 255, 255);

    /** Text. */
    public static int TEXT = DEFAULT_TEXT;
    public static int TEXT_DIM = DEFAULT_TEXT_DIM;
    public static int TEXT_MUTED = DEFAULT_TEXT_MUTED;

    public static final float RADIUS = 8f;

    private Theme() {}

    /**
     * Because both RGB checks in apply match here and the default panel alpha is 255, each derived
     * field lands back on its private default.
     */
    public static void reset() {
        apply(DEFAULT_ACCENT, DEFAULT_ACCENT_2, DEFAULT_PANEL, DEFAULT_TEXT);
    }

    public static void apply(int accent, int accent2, int panel, int text) {
        // Accents drop any incoming alpha and are stored fully opaque.
        ACCENT = opaque(accent);
        ACCENT_2 = opaque(accent2);

        // Only RGB is compared, so the default panel color with a lower alpha still takes the
        // tuned shades, which the panel alpha then dims below.
        if (rgb(panel) == rgb(DEFAULT_PANEL)) {
            PANEL_TOP = DEFAULT_PANEL_TOP;
            PANEL_BOTTOM = DEFAULT_PANEL_BOTTOM;
            SURFACE = DEFAULT_SURFACE;
            SURFACE_HOVER = DEFAULT_SURFACE_HOVER;
            BACKDROP_TINT = DEFAULT_BACKDROP_TINT;
        } else {
            PANEL_TOP = ColorUtil.withAlpha(panel, 238);
            // shade multiplies each channel and rounds, e.g. panel (40, 30, 60) at .53 gives 21.2,
            // 15.9, 31.8, which round to (21, 16, 32).
            PANEL_BOTTOM = ColorUtil.withAlpha(shade(panel, .53f), 242);
            SURFACE = ColorUtil.withAlpha(shade(panel, .75f), 232);
            SURFACE_HOVER = ColorUtil.withAlpha(shade(panel, 1.06f), 240);
            BACKDROP_TINT = ColorUtil.withAlpha(shade(panel, .35f), 150);
        }

        // The panel's own alpha scales the four panel and surface tones in both branches;
        // BACKDROP_TINT keeps the alpha set above.
        float panelAlpha = ColorUtil.alpha(panel) / 255f;
        PANEL_TOP = ColorUtil.multiplyAlpha(PANEL_TOP, panelAlpha);
        PANEL_BOTTOM = ColorUtil.multiplyAlpha(PANEL_BOTTOM, panelAlpha);
        SURFACE = ColorUtil.multiplyAlpha(SURFACE, panelAlpha);
        SURFACE_HOVER = ColorUtil.multiplyAlpha(SURFACE_HOVER, panelAlpha);

        if (rgb(text) == rgb(DEFAULT_TEXT)) {
            TEXT = DEFAULT_TEXT;
            TEXT_DIM = DEFAULT_TEXT_DIM;
            TEXT_MUTED = DEFAULT_TEXT_MUTED;
        } else {
            // Dim and muted text are blends between the opaque panel and the text color with
            // weights .66 and .40, so they follow both inputs; all three end up opaque.
            int base = opaque(panel);
            TEXT = opaque(text);
            TEXT_DIM = opaque(ColorUtil.lerp(base, TEXT, .66f));
            TEXT_MUTED = opaque(ColorUtil.lerp(base, TEXT, .40f));
        }
    }

    /**
     * Masks off the alpha byte, keeping the 24 RGB bits.
     */
    private static int rgb(int color) {
        return color & 0x00FFFFFF;
    }

    private static int opaque(int color) {
        return 0xFF000000 | rgb(color);
    }

    /**
     * Scales each RGB channel by factor with rounding and carries the input's alpha through
     * unchanged.
     */
    private static int shade(int color, float factor) {
        int r = Math.round(((color >> 16) & 255) * factor);
        int g = Math.round(((color >> 8) & 255) * factor);
        int b = Math.round((color & 255) * factor);
        return ColorUtil.argb(ColorUtil.alpha(color), r, g, b);
    }
}
