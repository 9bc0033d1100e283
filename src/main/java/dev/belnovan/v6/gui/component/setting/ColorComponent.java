/*
 * Shows a color setting as a 15-pixel header with a preview swatch, which can expand into an
 * 85-pixel ColorPickerWidget below it. Picker changes are written back through setting::set. The
 * row height follows the open animation, so the rows below slide as the drop-down opens or closes.
 * Each frame the picker is resynced from the setting, except mid-drag, so external changes show
 * without fighting the user's drag.
 */
package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.component.ColorPickerWidget;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.ColorSetting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Header swatch that expands into a drop-down color picker. */
public final class ColorComponent extends SettingComponent<ColorSetting> {

    private static final float HEADER = 15f;
    private static final float PICKER_H = 85f;

    private final ColorPickerWidget picker;
    private final Animation open = new Animation(16f, 0f);
    private boolean expanded;

    public ColorComponent(ColorSetting setting) {
        super(setting);
        picker = new ColorPickerWidget(setting.argb(), setting::set);
    }

    @Override
    public float height() {
        // Height follows the animation, not the expanded flag: at open 0.5 the row is 15 + 42.5 =
        // 57.5 pixels tall.
        return HEADER + PICKER_H * open.get();
    }

    @Override
    protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float deltaTime, float a) {
        // Follow external changes to the setting, but never during an active drag.
        if (!picker.isDragging()) picker.setColor(setting.argb());

        open.target(expanded).update(deltaTime);
        float h = hover.get();
        float o = open.get();

        int label = ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, Math.max(h * 0.6f, o * 0.5f));
        Render2D.text(g, font, fit(font, setting.label(), width - 34f), x + PAD, y + 4f, ColorUtil.multiplyAlpha(label, a));

        // live preview swatch in the header — the drop-down carries the actual chooser
        int color = setting.argb();
        float sw = 16f, sh = 8f;
        float sx = x + width - sw - 4f, sy = y + (HEADER - sh) / 2f;
        Render2D.glowGradientH(g, sx, sy, sw, sh, 2.5f, 4f,
                ColorUtil.multiplyAlpha(ColorUtil.withAlpha(color, 140), a), ColorUtil.multiplyAlpha(ColorUtil.withAlpha(color, 140), a));
        // Alpha is floored at 60 so a nearly transparent color still shows a visible swatch.
        // Higher alpha from the setting is kept as is.
        Render2D.rect(g, sx, sy, sw, sh, 2.5f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(color, Math.max(60, color >>> 24)), a));
        Render2D.outline(g, sx, sy, sw, sh, 2.5f, 0.75f, ColorUtil.withAlpha(0xFFFFFF, Math.round(70f * a)));

        // The picker is not drawn until it is more than 1% open, and its alpha fades with both a
        // and the open progress.
        if (o > 0.01f) {
            picker.render(g, font, x + PAD, y + HEADER + 4f, width - PAD * 2f, a * o);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isInside(mouseX, mouseY, height())) return false;
        // Left or right click on the header toggles expansion. Any other button is still consumed
        // without effect.
        if (mouseY < y + HEADER) {
            if (button == 0 || button == 1) expanded = !expanded;
            return true;
        }
        // Clicks below the header reach the picker only once it is over 90% open. Every click
        // inside the row is consumed regardless.
        if (button == 0 && open.get() > 0.9f) picker.mouseClicked(mouseX, mouseY);
        return true;
    }

    /**
     * Drags are forwarded even while collapsed. Whether they change anything depends on the
     * picker's own drag state.
     */
    @Override
    public void mouseDragged(double mouseX, double mouseY) { picker.mouseDragged(mouseX, mouseY); }

    @Override
    public void mouseReleased() { picker.mouseReleased(); }
}
