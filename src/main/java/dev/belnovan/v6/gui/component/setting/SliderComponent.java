/*
 * Edits a numeric setting through a 0..1 fraction. Clicks and drags map mouse x across the track
 * into setting.setFraction, and rendering reads setting.fraction() back. A left click inside the
 * row starts a drag and applies immediately. mouseDragged keeps applying while the drag lasts,
 * even outside the row, and mouseReleased ends it. The fill animation eases the drawn position
 * toward the stored fraction, and the active animation highlights the row while it is hovered or
 * dragged.
 */
package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.NumberSetting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A slider row: label on the left, the live value on the right, a rounded
 * track underneath with a knob.
 */
public final class SliderComponent extends SettingComponent<NumberSetting> {

    private static final float TRACK_INSET = 5f;

    private final Animation fill;
    private final Animation active = new Animation(18f, 0f);
    /**
     * Set only by a left click inside the row, and cleared only by mouseReleased.
     */
    private boolean dragging;

    public SliderComponent(NumberSetting setting) {
        super(setting);
        this.fill = new Animation(22f, (float) setting.fraction());
    }

    @Override
    public float height() {
        return 23f;
    }

    @Override
    protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float deltaTime, float a) {
        fill.target((float) setting.fraction()).update(deltaTime);
        // Active follows dragging as well as hover, so the highlight stays on if the pointer
        // leaves the row mid-drag.
        active.target(dragging || hover.get() > 0.5f).update(deltaTime);
        float h = active.get();

        int label = ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, h * 0.6f);
        String value = setting.display();
        // The label width leaves room for the value plus 14 pixels: PAD on each side and a 4-pixel
        // gap.
        Render2D.text(g, font, fit(font, setting.label(), width - 14f - font.width(value)), x + PAD, y + 3f, ColorUtil.multiplyAlpha(label, a));
        Render2D.text(g, font, value, x + width - PAD - font.width(value), y + 3f, ColorUtil.multiplyAlpha(Theme.TEXT, a));

        // track
        float tx = x + PAD;
        float tw = width - PAD * 2f;
        float th = 3f;
        float ty = y + 15.5f;
        // Clamped to 0..1 so the fill and knob never extend past either end of the track.
        float f = Math.max(0, Math.min(1, fill.get()));
        Render2D.rect(g, tx, ty, tw, th, th / 2f, ColorUtil.withAlpha(0xFFFFFF, Math.round(24f * a)));
        // Skipped near zero so no zero-width glow or gradient is drawn.
        if (f > 0.001f) {
            Render2D.glowGradientH(g, tx, ty, tw * f, th, th / 2f, 3f + 2f * h,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round((60f + 60f * h) * a)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, Math.round((60f + 60f * h) * a)));
            Render2D.gradientH(g, tx, ty, tw * f, th, th / 2f,
                    ColorUtil.multiplyAlpha(Theme.ACCENT, a),
                    ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.ACCENT, Theme.ACCENT_2, f), a));
        }

        // the knob
        float kx = tx + tw * f;
        // The knob grows from radius 3 to 3.8 as the active highlight comes on.
        float kr = 3f + 0.8f * h;
        Render2D.shadow(g, kx - kr, ty + th / 2f - kr, kr * 2f, kr * 2f, kr, 3f, ColorUtil.withAlpha(0x000000, Math.round(120f * a)));
        Render2D.circle(g, kx, ty + th / 2f, kr, ColorUtil.multiplyAlpha(0xFFFFFFFF, a));
        Render2D.circle(g, kx, ty + th / 2f, kr * 0.45f, ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.ACCENT, Theme.ACCENT_2, f), a));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && isInside(mouseX, mouseY, height())) {
            dragging = true;
            apply(mouseX);
            return true;
        }
        return false;
    }

    @Override
    public void mouseDragged(double mouseX, double mouseY) {
        if (dragging) apply(mouseX);
    }

    @Override
    public void mouseReleased() {
        dragging = false;
    }

    private void apply(double mouseX) {
        // Uses the same track bounds as rendering. With x = 0 and width 110 the track spans
        // 5..105, so mouseX 55 gives (55 - 5) / 100 = 0.5. The ratio is passed unclamped, so
        // dragging past either end yields values outside 0..1.
        double tx = x + PAD;
        double tw = width - PAD * 2.0;
        setting.setFraction((mouseX - tx) / tw);
    }
}
