/*
 * Edits one ARGB color through HSV state. setColor splits an incoming color into hue, saturation,
 * value and alpha. render draws the saturation/value box, the hue strip, the alpha strip and the
 * hex and percent readout, and stores the area it drew in. The mouse methods map pointer positions
 * on those regions back into the fields, and push rebuilds the ARGB color and reports it to
 * onChange. render must run before mouse input, because hit testing uses the stored x, y and
 * width; mouseClicked picks a region, mouseDragged updates it and mouseReleased ends the drag.
 */
package dev.belnovan.v6.gui.component;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.Hsv;
import dev.belnovan.v6.render.Render2D;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Compact color picker: a box of saturation (x) x value (y) at the flat hue,
 * a hue strip, an alpha strip, and a hex readout. Value-only edits never disturb hue
 * so dragging to black then back doesn't snap the hue.
 */
public final class ColorPickerWidget {
    /**
     * HEIGHT adds 9 px for the readout row: 44 + 4 + 6 + 4 + 6 + 4 + 9 = 77.
     */
    public static final float BOX_H = 44, BAR_H = 6, GAP = 4;
    public static final float HEIGHT = BOX_H + GAP + BAR_H + GAP + BAR_H + GAP + 9; // +hex row

    /**
     * Seven stops, with red at both ends, make six equal segments, so hue 0..1 maps straight
     * across the strip width.
     */
    private static final int[] HUE_STOPS = {
            0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFF0000
    };

    private final IntConsumer onChange;
    /**
     * hue, sat and val are in 0..1; alpha is 0..255; color is the last ARGB value set or pushed.
     */
    private float hue, sat, val;
    private int alpha, color;
    private int drag; // 0 none, 1 box, 2 hue, 3 alpha
    /**
     * Bounds from the last render, used for hit testing.
     */
    private float x, y, width;

    public ColorPickerWidget(int argb, IntConsumer onChange) {
        this.onChange = onChange;
        setColor(argb);
    }

    public void setColor(int argb) {
        // Skips reparsing when the color is unchanged and no drag is active, so an echo of the
        // value just pushed leaves the HSV fields untouched; during a drag it always reparses.
        if (argb == color && drag == 0) return;
        float[] hsv = Hsv.fromRgb(argb & 0xFFFFFF);
        // Preserve hue across drags to pure black (value 0) / fully desaturated colors.
        if (hsv[1] > 0.001f && hsv[2] > 0.001f) hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
        alpha = argb >>> 24;
        color = argb;
    }

    public int color() {
        return color;
    }

    private void push() {
        // color is updated before the callback fires, so a setColor echo of this value returns
        // early once no drag is active.
        color = (alpha << 24) | Hsv.toRgb(hue, sat, val);
        onChange.accept(color);
    }

    public void render(GuiGraphicsExtractor g, Font font, float x, float y, float width, float a) {
        this.x = x;
        this.y = y;
        this.width = width;

        // --- Saturation x Value box at current hue.
        int pure = 0xFF000000 | Hsv.toRgb(hue, 1f, 1f);
        Render2D.gradientH(g, x, y, width, BOX_H, 3, ColorUtil.multiplyAlpha(0xFFFFFFFF, a), ColorUtil.multiplyAlpha(pure, a));
        Render2D.gradientV(g, x, y, width, BOX_H, 3, ColorUtil.withAlpha(0x000000, 0), ColorUtil.multiplyAlpha(0xFF000000, a));
        Render2D.outline(g, x, y, width, BOX_H, 3, .75f, ColorUtil.withAlpha(0xFFFFFF, Math.round(40 * a)));
        // val 1 puts the marker on the top edge and val 0 on the bottom, matching the inversion in
        // mouseDragged.
        marker(g, x + width * sat, y + BOX_H * (1f - val), 0xFF000000 | Hsv.toRgb(hue, sat, val), a);

        // --- Hue strip.
        float hueY = y + BOX_H + GAP;
        // Each of the six segments is drawn 0.5 px wider so neighbouring gradients overlap without
        // gaps.
        float seg = width / (HUE_STOPS.length - 1);
        for (int i = 0; i < HUE_STOPS.length - 1; i++) {
            Render2D.gradientH(g, x + seg * i, hueY, seg + 0.5f, BAR_H, 0,
                    ColorUtil.multiplyAlpha(0xFF000000 | HUE_STOPS[i], a),
                    ColorUtil.multiplyAlpha(0xFF000000 | HUE_STOPS[i + 1], a));
        }
        Render2D.outline(g, x, hueY, width, BAR_H, 1.5f, .75f, ColorUtil.withAlpha(0xFFFFFF, Math.round(50 * a)));
        marker(g, x + width * hue, hueY + BAR_H / 2, pure, a);

        // --- Alpha strip over a faint transparency hint.
        float alphaY = hueY + BAR_H + GAP;
        int rgb = Hsv.toRgb(hue, sat, val);
        Render2D.rect(g, x, alphaY, width, BAR_H, 3, ColorUtil.withAlpha(0xFFFFFF, Math.round(18 * a)));
        Render2D.gradientH(g, x, alphaY, width, BAR_H, 3, ColorUtil.withAlpha(rgb, 0), ColorUtil.multiplyAlpha(0xFF000000 | rgb, a));
        Render2D.outline(g, x, alphaY, width, BAR_H, 3, .75f, ColorUtil.withAlpha(0xFFFFFF, Math.round(50 * a)));
        // The marker fill keeps an alpha of at least 80 so it stays visible near zero alpha.
        marker(g, x + width * (alpha / 255f), alphaY + BAR_H / 2, ColorUtil.withAlpha(rgb, Math.max(alpha, 80)), a);

        // --- Hex readout.
        String hex = String.format(Locale.ROOT, "#%08X", color);
        // Alpha as a percentage, e.g. 128 / 2.55 ≈ 50.2, which rounds to 50%.
        String pct = Math.round(alpha / 2.55f) + "%";
        float hy = alphaY + BAR_H + GAP;
        Render2D.text(g, font, hex, x, hy, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, a));
        Render2D.text(g, font, pct, x + width - font.width(pct), hy, ColorUtil.multiplyAlpha(Theme.TEXT_DIM, a));
    }

    private static void marker(GuiGraphicsExtractor g, float cx, float cy, int fill, float a) {
        Render2D.shadow(g, cx - 3.5f, cy - 3.5f, 7, 7, 3.5f, 3, ColorUtil.withAlpha(0x000000, Math.round(140 * a)));
        Render2D.circle(g, cx, cy, 3.5f, ColorUtil.multiplyAlpha(0xFFFFFFFF, a));
        Render2D.circle(g, cx, cy, 2.2f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(fill, 255), a));
    }

    public boolean mouseClicked(double mx, double my) {
        // The hit zone reaches 2 px past each side; the box is tested first, and the strips also
        // accept 1.5 px above and below.
        if (mx < x - 2 || mx > x + width + 2) return false;
        float hueY = y + BOX_H + GAP, alphaY = hueY + BAR_H + GAP;
        if (my >= y && my <= y + BOX_H) {
            drag = 1;
        } else if (my >= hueY - 1.5f && my <= hueY + BAR_H + 1.5f) {
            drag = 2;
        } else if (my >= alphaY - 1.5f && my <= alphaY + BAR_H + 1.5f) {
            drag = 3;
        } else {
            return false;
        }
        // Applies the click position at once, so a click without movement still sets the value.
        mouseDragged(mx, my);
        return true;
    }

    public void mouseDragged(double mx, double my) {
        if (drag == 0) return;
        // Normalises the pointer to 0..1 across the width, so dragging past either edge pins the
        // value to that end.
        float fx = clamp01((float) (mx - x) / width);
        switch (drag) {
            case 1 -> {
                sat = fx;
                val = 1f - clamp01((float) (my - y) / BOX_H);
            }
            // The cap keeps the far right just short of 1, which in HSV is the same hue as 0.
            case 2 -> hue = Math.min(fx, 0.999f);
            // e.g. fx 0.5 gives round(127.5) = 128.
            case 3 -> alpha = Math.round(fx * 255f);
        }
        push();
    }

    /**
     * Ending the drag restores setColor's early return for unchanged colors.
     */
    public void mouseReleased() {
        drag = 0;
    }

    public boolean isDragging() {
        return drag != 0;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
