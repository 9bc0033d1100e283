/*
 * Edits a key binding. A left click puts the row into listening mode, and the next key passed to
 * handleKey either binds that key, clears the bind, or cancels. Only one row can listen at once,
 * because the listening row is a static field shared by every instance, and isAnyListening exposes
 * that to callers. The static stopped field keeps the row that stopListening last ended, so a left
 * click on that same row ends listening instead of restarting it.
 */
package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.KeybindSetting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Click-to-listen row; Escape cancels, Backspace or Delete unbinds. */
public final class KeybindComponent extends SettingComponent<KeybindSetting> {

    /**
     * The row waiting for a key, or null. Because it is static, starting one row's listener
     * silently replaces another's.
     */
    private static @Nullable KeybindComponent listening;

    /** The row the last {@link #stopListening()} stopped; the GUI calls it before each click. */
    private static @Nullable KeybindComponent stopped;

    public KeybindComponent(KeybindSetting setting) {
        super(setting);
    }

    public static boolean isAnyListening() {
        return listening != null;
    }

    public static void stopListening() {
        stopped = listening;
        listening = null;
    }

    public void startListening() {
        listening = this;
    }

    /** Returns {@code true} if the key was consumed as a bind / unbind. */
    public static boolean handleKey(KeyEvent event) {
        // Copied to a local so the bind target stays fixed while the static field is cleared
        // below.
        KeybindComponent target = listening;
        if (target == null) return false;
        int key = event.key();
        // Every branch clears listening, and any key is reported consumed while a row listens. A
        // caller that honours the return value therefore passes it nowhere else.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            listening = null; // cancel without changing anything
        } else if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_DELETE) {
            target.setting.set(KeybindSetting.NONE);
            listening = null;
        } else {
            target.setting.set(key);
            listening = null;
        }
        return true;
    }

    @Override public float height() { return 15f; }

    @Override
    protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float deltaTime, float a) {
        boolean active = listening == this;
        float h = hover.get();

        String title = active ? "Press a key" : setting.label();
        int titleColor = active ? Theme.ACCENT : ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, h * 0.6f);
        Render2D.text(g, font, title, x + PAD, y + 4f, ColorUtil.multiplyAlpha(titleColor, a));

        String value;
        if (active) {
            // The dots cycle 1, 2, 3 every 300 ms. For example, at 700 ms, 700 / 300 = 2 and 2 % 3
            // = 2, giving three dots.
            int dots = 1 + (int) ((Util.getMillis() / 300L) % 3);
            value = ".".repeat(dots);
        } else {
            value = setting.display();
        }

        // The value chip gets what remains after the title and 22 pixels of margin, but never less
        // than 12.
        int maxValueWidth = (int) Math.max(12f, width - font.width(title) - 22f);
        // Room for the two trailing periods is subtracted before cutting, so the truncated text
        // plus ".." still fits maxValueWidth.
        if (font.width(value) > maxValueWidth) value = font.plainSubstrByWidth(value, maxValueWidth - font.width("..")) + "..";

        // The chip is the text width plus 5 pixels of padding on each side. While listening it is
        // at least 22 wide, so the changing dot count does not shrink it.
        float cw = Math.max(font.width(value) + 10f, active ? 22f : 0f);
        float ch = 11f;
        float cx = x + width - cw - 4f;
        float cy = y + (height() - ch) / 2f;
        if (active) {
            // pulse swings between 0 and 1 with a period of about 2π × 160 ≈ 1005 ms. It drives
            // the glow size from 4 to 7 and its alpha from 80 to 160.
            float pulse = 0.5f + 0.5f * (float) Math.sin(Util.getMillis() / 160.0);
            Render2D.glowGradientH(g, cx, cy, cw, ch, 4f, 4f + 3f * pulse,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round((80f + 80f * pulse) * a)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, Math.round((80f + 80f * pulse) * a)));
            Render2D.gradientH(g, cx, cy, cw, ch, 4f,
                    ColorUtil.multiplyAlpha(Theme.ACCENT, a), ColorUtil.multiplyAlpha(Theme.ACCENT_2, a));
            Render2D.text(g, font, value, cx + 5f, cy + 2f, ColorUtil.multiplyAlpha(0xFFFFFFFF, a));
        } else {
            boolean bound = setting.isBound();
            Render2D.rect(g, cx, cy, cw, ch, 4f, ColorUtil.withAlpha(0xFFFFFF, Math.round(((bound ? 22f : 10f) + 14f * h) * a)));
            Render2D.outline(g, cx, cy, cw, ch, 4f, 0.75f,
                    ColorUtil.withAlpha(bound ? Theme.ACCENT : 0xFFFFFF, Math.round((bound ? 150 : 40) * a)));
            int valueColor = bound ? Theme.TEXT : Theme.TEXT_MUTED;
            Render2D.text(g, font, value, cx + 5f, cy + 2f, ColorUtil.multiplyAlpha(valueColor, a));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isInside(mouseX, mouseY, height())) return false;
        // A left click ends listening if this row is listening or was the one just stopped, and
        // otherwise starts listening here. A right click unbinds and cancels any listening.
        if (button == 0) listening = (listening == this || stopped == this) ? null : this;
        else if (button == 1) {
            setting.set(KeybindSetting.NONE);
            listening = null;
        }
        return true;
    }
}
