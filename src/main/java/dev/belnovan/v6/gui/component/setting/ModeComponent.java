/*
 * Draws a mode setting as a label plus a pill showing the current option between two chevrons. A
 * left click steps the option forward and a right click steps it back, both through setting.cycle.
 * The pill is sized from the current option's text, so it resizes as options change, and the label
 * is truncated to whatever width remains.
 */
package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.ModeSetting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** A pill that cycles options on left/right click. */
public final class ModeComponent extends SettingComponent<ModeSetting> {

    private static final Identifier CHEVRON = Belnovan.id("textures/gui/icon/chevron.png");

    public ModeComponent(ModeSetting setting) {
        super(setting);
    }

    @Override public float height() { return 15f; }

    @Override
    protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float deltaTime, float a) {
        float h = hover.get();
        String value = setting.get();

        // Adding 8 pixels per side leaves room for a 5-pixel chevron at each end. For example,
        // text 30 wide gives a 46-pixel pill.
        float pw = font.width(value) + 16f;
        Render2D.text(g, font, fit(font, setting.label(), width - pw - PAD - 6f), x + PAD, y + 4f, ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, h * 0.6f), a));

        float ph = 11f;
        float px = x + width - pw - 4f;
        float py = y + (height() - ph) / 2f;
        Render2D.rect(g, px, py, pw, ph, 4f, ColorUtil.withAlpha(0xFFFFFF, Math.round((16f + 16f * h) * a)));
        Render2D.outlineGradientH(g, px, py, pw, ph, 4f, 0.75f,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round((90f + 110f * h) * a)),
                ColorUtil.withAlpha(Theme.ACCENT_2, Math.round((90f + 110f * h) * a)));

        int arrow = ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_MUTED, Theme.TEXT, h), a);
        // The same chevron texture is rotated by +π/2 and -π/2 so the two ends point in opposite
        // directions.
        Render2D.icon(g, CHEVRON, px + 2f, py + 3f, 5f, (float) (Math.PI / 2), arrow);
        Render2D.icon(g, CHEVRON, px + pw - 7f, py + 3f, 5f, (float) (-Math.PI / 2), arrow);
        Render2D.centeredText(g, font, value, px + pw / 2f, py + 2f, ColorUtil.multiplyAlpha(Theme.TEXT, a));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isInside(mouseX, mouseY, height())) return false;
        if (button == 0) setting.cycle(1);
        else if (button == 1) setting.cycle(-1);
        // Any click inside the row is consumed, including buttons other than left and right that
        // change nothing.
        return true;
    }
}
