package dev.belnovan.v6.render;

import dev.belnovan.v6.gui.util.ColorUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/**
 * Immediate-mode drawing helpers. These queue GUI element render states rather
 * than emitting quads directly.
 */
public final class Render2D {
    /**
     * The blit below samples the whole texture into a quad this many units wide, and the pose
     * scales that quad to the requested size.
     */
    private static final int ICON_TEXTURE_SIZE = 64;

    private Render2D() {
    }

    /* -------------------------------------------------------------- SHAPES */

    /** Solid rounded rectangle. */
    public static void rect(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius, int color) {
        shape(graphics, x, y, w, h, radius, 0f, 0f, ShapeRenderState.MODE_PLAIN, 0f, color, color, color, color);
    }

    /** Smooth horizontal gradient with rounded corners. */
    public static void gradientH(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            int left, int right) {
        shape(graphics, x, y, w, h, radius, 0f, 0f, ShapeRenderState.MODE_PLAIN, 0f, left, right, left, right);
    }

    /** Smooth vertical gradient with rounded corners. */
    public static void gradientV(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            int top, int bottom) {
        shape(graphics, x, y, w, h, radius, 0f, 0f, ShapeRenderState.MODE_PLAIN, 0f, top, top, bottom, bottom);
    }

    /** Rounded outline. */
    public static void outline(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float stroke, int color) {
        shape(graphics, x, y, w, h, radius, 0f, stroke, ShapeRenderState.MODE_PLAIN, 0f, color, color, color, color);
    }

    /** Rounded outline with a horizontal gradient stroke. */
    public static void outlineGradientH(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float stroke, int left, int right) {
        shape(graphics, x, y, w, h, radius, 0f, stroke, ShapeRenderState.MODE_PLAIN, 0f, left, right, left, right);
    }

    /**
     * Rounded outline drawn in sweep mode, with the gradient position driven
     * by {@code phase}.
     */
    public static void sweepOutline(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float stroke, int left, int right, float phase) {
        shape(graphics, x, y, w, h, radius, 0f, stroke, ShapeRenderState.MODE_SWEEP, phase, left, right, left, right);
    }

    /** Soft drop shadow — a smooth falloff outside the shape. */
    public static void shadow(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float softness, int color) {
        // Softness is clamped to at least 0.5, so a zero or negative value still gives a visible
        // falloff rather than a hard edge.
        shape(graphics, x, y, w, h, radius, Math.max(0.5f, softness), 0f, ShapeRenderState.MODE_PLAIN, 0f,
                color, color, color, color);
    }

    /** Soft outer glow with a horizontal color blend. */
    public static void glowGradientH(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float softness, int left, int right) {
        shape(graphics, x, y, w, h, radius, Math.max(0.5f, softness), 0f, ShapeRenderState.MODE_PLAIN, 0f,
                left, right, left, right);
    }

    /** Filled circle — a rounded rect at full radius. */
    public static void circle(GuiGraphicsExtractor graphics, float cx, float cy, float r, int color) {
        rect(graphics, cx - r, cy - r, r * 2f, r * 2f, r, color);
    }

    /**
     * General shape primitive. {@code radius} is the corner radius, {@code softness} the
     * AA/shadow falloff width, {@code stroke} &gt; 0 turns it into a ring of that width.
     * {@code tl…br} are top-left/top-right/bottom-left/bottom-right colors.
     */
    public static void shape(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float softness, float stroke, int mode, float phase, int tl, int tr, int bl, int br) {
        // Zero or negative sizes queue nothing.
        if (w <= 0f || h <= 0f) {
            return;
        }

        // A fully transparent shape contributes nothing — skip the draw entirely.
        if ((ColorUtil.alpha(tl) | ColorUtil.alpha(tr) | ColorUtil.alpha(bl) | ColorUtil.alpha(br)) == 0) {
            return;
        }

        // The pose is copied because the element is drawn later, after the caller may have changed
        // or popped the pose stack.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        // The clip is read now, so the shape uses the scissor that is active at call time.
        ScreenRectangle scissor = graphics.scissorStack.peek();
        // A null result means the shape lies wholly outside the scissor, so nothing is queued.
        ScreenRectangle bounds = ShapeRenderState.computeBounds(pose, x, y, w, h, softness, scissor);
        if (bounds == null) {
            return;
        }
        graphics.guiRenderState.addGuiElement(new ShapeRenderState(pose, x, y, w, h, radius, softness, stroke,
                mode, phase, tl, tr, bl, br, scissor, bounds));
    }

    /* ---------------------------------------------------------------- BLUR */

    /**
     * Frosted-glass panel. Blurs the captured backdrop behind the area, then
     * tints it. Draws nothing if no blur source is available or the area is
     * entirely clipped.
     *
     * @param strength blur radius in GUI pixels
     * @param tint     ARGB tint blended over the blurred backdrop
     */
    public static void blur(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float strength, int tint) {
        if (w <= 0f || h <= 0f) {
            return;
        }

        // The backdrop capture is requested for this strength. If it yields null, blurPanel draws
        // nothing.
        blurPanel(graphics, x, y, w, h, radius, strength, tint, BlurCapture.request(strength));
    }

    /**
     * Frosted panel that can blur content rendered earlier by the caller,
     * falling back to the backdrop blur when no content capture is available.
     */
    public static void blurContents(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float strength, int tint) {
        if (w <= 0f || h <= 0f) {
            return;
        }

        // Content captured earlier by the caller is preferred; if it is null, this falls back to
        // the backdrop capture.
        TextureSetup source = BlurCapture.requestContent(graphics, strength);
        blurPanel(graphics, x, y, w, h, radius, strength, tint, source != null
                ? source
                : BlurCapture.request(strength));
    }

    private static void blurPanel(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius,
            float strength, int tint, TextureSetup source) {
        if (source == null) {
            return;
        }
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        ScreenRectangle scissor = graphics.scissorStack.peek();
        // Blur panels have no softness, so the bounds get only the 1-pixel margin.
        ScreenRectangle bounds = ShapeRenderState.computeBounds(pose, x, y, w, h, 0f, scissor);
        if (bounds == null) {
            return;
        }
        // Strength is given in GUI pixels and converted to framebuffer pixels here. For example,
        // strength 4 at GUI scale 3 gives 12.
        float scale = Minecraft.getInstance().getWindow().getGuiScale();
        graphics.guiRenderState.addGuiElement(new BlurPanelRenderState(pose, x, y, w, h,
                radius, strength * scale, tint, source, scissor, bounds));
    }

    /* ------------------------------------------------------------ BACKDROP */

    /** Animated full-screen background with the optional layers turned off. */
    public static void backdrop(GuiGraphicsExtractor graphics, float time, float progress, int tint,
            int accentPrimary, int accentSecondary) {
        // Zero weights turn off the aurora, particle and ripple layers, and the mouse position is
        // passed as -1, -1.
        backdrop(graphics, time, progress, tint, accentPrimary, accentSecondary, 0f, 0f, 0f, -1f, -1f);
    }

    /**
     * Animated full-screen background with aurora, particle and mouse ripple
     * layers.
     */
    public static void backdrop(GuiGraphicsExtractor graphics, float time, float progress, int tint,
            int accentPrimary, int accentSecondary, float aurora, float particles, float ripple,
            float mouseX, float mouseY) {
        // This covers the whole GUI. Neither the current pose nor the scissor is passed, so
        // neither affects it.
        graphics.guiRenderState.addGuiElement(new BackdropRenderState(graphics.guiWidth(), graphics.guiHeight(),
                time, progress, tint, accentPrimary, accentSecondary, aurora, particles, ripple, mouseX, mouseY));
    }

    /* ------------------------------------------------------------ TYPOGRAPHY */

    /** Draws non-bold text with the supplied alpha-bearing ARGB color. */
    public static void text(GuiGraphicsExtractor graphics, Font font, String text, float x, float y, int color) {
        text(graphics, font, Component.literal(text), x, y, color, false);
    }

    /** Draws a component with vanilla GUI text semantics. */
    public static void text(GuiGraphicsExtractor graphics, Font font, Component text, float x, float y, int color,
            boolean shadow) {
        // Text with an alpha under 4 (out of 255) is skipped because it is effectively invisible.
        if (ColorUtil.alpha(color) < 4) {
            return;
        }
        // Fractional positions go through the pose, because the text call takes integer
        // coordinates and would drop the fraction.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.text(font, text, 0, 0, color, shadow);
        graphics.pose().popMatrix();
    }

    /** Draws centered text at the supplied horizontal center. */
    public static void centeredText(GuiGraphicsExtractor graphics, Font font, String text, float cx, float y, int color) {
        // The width is halved as a float, so odd widths centre on a half pixel and are not
        // rounded.
        text(graphics, font, text, cx - font.width(text) / 2f, y, color);
    }

    /**
     * Draws text, optionally bold, with a per-glyph looping gradient.
     * {@code phase} shifts the gradient along the text.
     * @return the total advance width drawn
     */
    public static float gradientText(GuiGraphicsExtractor graphics, Font font, String text, float x, float y,
            int colorA, int colorB, float phase, boolean bold, float alpha) {
        float cursor = x;
        // Clamped to 1 so that empty text cannot divide by zero below.
        int total = Math.max(1, font.width(text));
        // The loop steps by code point, so a surrogate pair is drawn as one glyph.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            Component c = bold
                    ? Component.literal(ch).withStyle(ChatFormatting.BOLD)
                    : Component.literal(ch);
            // The full text width spans 0.5 of t, starting at phase. For example, a glyph 50 px
            // into 100 px of text with phase 0.1 gets t = 0.35.
            float t = ((cursor - x) / total) * 0.5f + phase;
            int color = ColorUtil.multiplyAlpha(ColorUtil.loop(colorA, colorB, t), alpha);
            text(graphics, font, c, cursor, y, color, false);
            // The cursor advances by the styled glyph's own width, so bold glyphs advance by their
            // bold width.
            cursor += font.width(c);
            i += Character.charCount(cp);
        }
        return cursor - x;
    }

    /** Width of {@code text} at bold weight. */
    public static int boldWidth(Font font, String text) {
        return font.width(Component.literal(text).withStyle(ChatFormatting.BOLD));
    }

    /* --------------------------------------------------------------- ICONS */

    /** Draws a 64x64 texture fitted into the requested square bounds. */
    public static void icon(GuiGraphicsExtractor graphics, Identifier texture, float x, float y, float size, int color) {
        icon(graphics, texture, x, y, size, 0f, color);
    }

    /**
     * Draws a 64x64 texture fitted into the requested square bounds. The
     * rotation and uniform scale are both applied about the icon centre.
     */
    public static void icon(GuiGraphicsExtractor graphics, Identifier texture, float x, float y, float size,
            float rotation, int color) {
        // Icons with an alpha under 4 are skipped, the same as text.
        if (ColorUtil.alpha(color) < 4) {
            return;
        }

        // A size of 16 gives a scale of 0.25.
        float scale = size / ICON_TEXTURE_SIZE;
        graphics.pose().pushMatrix();
        // The pose applies to vertices in reverse order: shift by half the texture, scale, rotate,
        // then move to the centre. This is why rotation and scale act about the icon centre.
        graphics.pose().translate(x + size * 0.5f, y + size * 0.5f);
        if (rotation != 0f) {
            // The rotation is in radians.
            graphics.pose().rotate(rotation);
        }
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-ICON_TEXTURE_SIZE * 0.5f, -ICON_TEXTURE_SIZE * 0.5f);
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, 0, 0, 0f, 0f,
                ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, color);
        graphics.pose().popMatrix();
    }

    /* ------------------------------------------------------------ SCISSOR */

    public static void pushClip(GuiGraphicsExtractor graphics, float x, float y, float w, float h) {
        // Coordinates are given as corners, not width and height. They are rounded outward so the
        // whole float rectangle stays inside the clip: x 10.5 with w 20 clips from 10 to 31.
        graphics.enableScissor((int) Math.floor(x), (int) Math.floor(y),
                (int) Math.ceil(x + w), (int) Math.ceil(y + h));
    }

    /**
     * Each call must pair with an earlier pushClip on the same graphics.
     */
    public static void popClip(GuiGraphicsExtractor graphics) {
        graphics.disableScissor();
    }
}
