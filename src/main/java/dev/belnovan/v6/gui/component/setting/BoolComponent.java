/*
 * Draws a boolean setting as a label plus a 16x8 capsule switch, and flips it with
 * setting.toggle() on left click. The animation starts at the setting's current state, so a new
 * row does not animate in. Each frame it is retargeted to setting.enabled(), so the fill and knob
 * follow changes made anywhere, not only through clicks here.
 */
package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BoolSetting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A capsule switch with an animated knob. */
public final class BoolComponent extends SettingComponent<BoolSetting> {

    private final Animation on;

    public BoolComponent(BoolSetting setting) {
        super(setting);
        on = new Animation(16f, setting.enabled() ? 1f : 0f);
    }

    @Override public float height() { return 15f; }

    @Override
    protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float deltaTime, float a) {
        on.target(setting.enabled()).update(deltaTime);
        float t = on.get();
        float h = hover.get();

        // The label brightens from either hover (up to 0.6) or the on state (up to 0.4), whichever
        // is larger.
        int label = ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, Math.max(h * 0.6f, t * 0.4f));
        Render2D.text(g, font, fit(font, setting.label(), width - 27f), x + PAD, y + 4f, ColorUtil.multiplyAlpha(label, a));

        // capsule
        float cw = 16f, ch = 8f;
        float ix = x + width - cw - 4f;
        float iy = y + (height() - ch) / 2f;
        Render2D.rect(g, ix, iy, cw, ch, ch / 2f, ColorUtil.withAlpha(0xFFFFFF, Math.round((26f + 14f * h) * a)));
        // The fill and glow are skipped while the switch is essentially off, since their alpha
        // would round to nothing.
        if (t > 0.005f) {
            Render2D.glowGradientH(g, ix, iy, cw, ch, ch / 2f, 4f,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round(90f * t * a)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(90f * t * a)));
            Render2D.gradientH(g, ix, iy, cw, ch, ch / 2f,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round(255f * t * a)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(255f * t * a)));
        }
        float knob = 3f;
        // The knob centre moves from ix + 4 at t = 0 to ix + 4 + 8 = ix + 12 at t = 1. That keeps
        // the radius-3 knob one pixel inside each end of the 16-wide capsule.
        float kx = ix + 4f + (cw - 8f) * t;
        Render2D.circle(g, kx, iy + ch / 2f, knob, ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_DIM, 0xFFFFFFFF, t), a));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && isInside(mouseX, mouseY, height())) {
            setting.toggle();
            return true;
        }
        return false;
    }
}
