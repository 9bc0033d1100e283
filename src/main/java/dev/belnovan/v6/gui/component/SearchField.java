/*
 * Single-line search input that draws itself and handles focus, keys and typed characters. render
 * stores the bounds it draws at, and isInside and mouseClicked use them, so hit tests match the
 * last frame drawn. Typed code points are appended up to the length cap, backspace removes one
 * code point, and query returns the trimmed text. caretTimer restarts on edits and on gaining
 * focus, so the caret shows solid right after.
 */
package dev.belnovan.v6.gui.component;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Frosted search box with a focus-sweeping border and a blinking caret. */
public final class SearchField {

    private static final Identifier ICON = Belnovan.id("textures/gui/icon/search.png");
    /**
     * Compared against text.length(), which counts UTF-16 chars, not code points.
     */
    private static final int MAX_LENGTH = 32;

    private final String placeholder;
    private final Animation focus = new Animation(16f, 0);
    private final Animation hover = new Animation(18f, 0);
    private String text = "";
    private boolean focused;
    /**
     * Sum of frame deltas, used as the caret's blink phase.
     */
    private float caretTimer;

    /**
     * Bounds from the last render. All are zero before the first render, so isInside then matches
     * only the point (0, 0).
     */
    private float x, y, width, height;

    public SearchField() { this("Search modules..."); }

    public SearchField(String placeholder) { this.placeholder = placeholder; }

    public void render(GuiGraphicsExtractor g, Font font, float x, float y, float width, float height,
                       int mouseX, int mouseY, float delta, float time, float alpha) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        caretTimer += delta;
        hover.target(isInside(mouseX, mouseY)).update(delta);
        focus.target(focused).update(delta);
        float f = focus.get(), h = hover.get();
        float r = height / 2;

        Render2D.shadow(g, x, y + 2, width, height, r, 10, ColorUtil.multiplyAlpha(Theme.SHADOW, alpha * 0.8f));
        Render2D.glowGradientH(g, x, y, width, height, r, 8,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round(60 * f * alpha)),
                ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(60 * f * alpha)));
        // Fill lightens by whichever is stronger, hover or focus.
        Render2D.rect(g, x, y, width, height, r,
                ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.SURFACE, Theme.SURFACE_HOVER, Math.max(h, f)), alpha));
        // The base outline fades out as focus rises, and the sweep border takes its place.
        Render2D.outline(g, x, y, width, height, r, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, alpha * (1f - f)));
        // accent sweep border while focused
        if (f > 0.01f) {
            Render2D.sweepOutline(g, x, y, width, height, r, 1f,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round(255 * f * alpha)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(255 * f * alpha)),
                    time * 0.5f);
        }

        // Icon
        float icon = 9;
        int iconColor = ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_MUTED, Theme.ACCENT, f), alpha);
        Render2D.icon(g, ICON, x + 9, y + (height - icon) / 2f, icon, iconColor);

        // Text starts right of the 9 px icon drawn at x + 9.
        float tx = x + 23, ty = y + (height - 8) / 2f;
        if (text.isEmpty()) {
            Render2D.text(g, font, placeholder, tx, ty, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, alpha));
        } else {
            // With the last flag true, this keeps the end of the text that fits, so the newest
            // characters stay visible.
            String shown = font.plainSubstrByWidth(text, (int) (width - 32), true);
            Render2D.text(g, font, shown, tx, ty, ColorUtil.multiplyAlpha(Theme.TEXT, alpha));
            // Moving tx to the end of the visible text places the caret after it.
            tx += font.width(shown);
        }
        // blinking caret
        if (focused) {
            // After a reset cos(0) = 1, so the caret starts fully opaque.
            float blink = 0.5f + 0.5f * (float) Math.cos(caretTimer * 6f);
            int caretColor = ColorUtil.withAlpha(Theme.ACCENT, Math.round(255 * blink * alpha));
            Render2D.rect(g, tx + (text.isEmpty() ? 0 : 1), ty - 1, 1, 10, 0.5f, caretColor);
        }
    }

    public boolean isInside(double mx, double my) {
        return mx >= x && mx <= x + width && my >= y && my <= y + height;
    }

    /**
     * A press outside the field removes focus.
     */
    public boolean mouseClicked(double mx, double my) {
        setFocused(isInside(mx, my));
        return focused;
    }

    /** Backspace deletes (ctrl+backspace clears), escape clears and unfocuses, enter unfocuses. */
    public boolean keyPressed(KeyEvent event) {
        // Keys are ignored unless focused.
        if (!focused) return false;
        int key = event.key();
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (!text.isEmpty()) {
                boolean ctrl = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
                // offsetByCodePoints removes a whole surrogate pair rather than half of one.
                text = ctrl ? "" : text.substring(0, text.offsetByCodePoints(text.length(), -1));
            }
            // Backspace is consumed even on empty text.
            caretTimer = 0;
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Escape clears the text and then unfocuses; Enter only unfocuses and keeps the text.
            if (key == GLFW.GLFW_KEY_ESCAPE && !text.isEmpty()) { text = ""; }
            setFocused(false);
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        // At the cap, characters are rejected before any focus change. Otherwise typing focuses
        // the field, so a character sent while unfocused starts editing.
        if (!event.isAllowedChatCharacter() || text.length() >= MAX_LENGTH) return false;
        if (!focused) setFocused(true);
        text = text + event.codepointAsString();
        caretTimer = 0;
        return true;
    }

    public void setFocused(boolean focused) {
        if (focused && !this.focused) caretTimer = 0;
        this.focused = focused;
    }

    public boolean isFocused() { return focused; }

    /**
     * Leading and trailing spaces are dropped: "  fly " gives "fly".
     */
    public String query() { return text.trim(); }
}
