/*
 * Builds one full-screen quad for the backdrop pipeline, with no texture and no scissor, and
 * carries every shader input in vertex attributes. Time and progress go in UV, screen size in UV1,
 * and the two accents as RGB565 values in UV2. The aurora, particle and ripple strengths go in the
 * normal, each clamped to 0..1, and the packed cursor position goes in line width. The short
 * constructor sets the bounds to the whole screen.
 */
package dev.belnovan.v6.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.jspecify.annotations.Nullable;

public record BackdropRenderState(
        int screenWidth, int screenHeight,
        float time, float progress,
        int tint,
        int accentPrimary, int accentSecondary,
        float aurora, float particles, float ripple,
        float mouseX, float mouseY,
        @Nullable ScreenRectangle bounds) implements GuiElementRenderState {

    /**
     * Bounds are at least 1x1, so a zero or negative screen size still yields a valid rectangle.
     */
    public BackdropRenderState(int screenWidth, int screenHeight,
                               float time, float progress, int tint,
                               int accentPrimary, int accentSecondary,
                               float aurora, float particles, float ripple,
                               float mouseX, float mouseY) {
        this(screenWidth, screenHeight, time, progress, tint, accentPrimary, accentSecondary,
                aurora, particles, ripple, mouseX, mouseY,
                new ScreenRectangle(0, 0, Math.max(1, screenWidth), Math.max(1, screenHeight)));
    }

    @Override
    public RenderPipeline pipeline() {
        return BelnovanPipelines.BACKDROP;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public @Nullable ScreenRectangle scissorArea() {
        return null;
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        int a = FxRenderState.rgb565(this.accentPrimary);
        int b = FxRenderState.rgb565(this.accentSecondary);
        // -1 means no cursor. A position is packed only when both coordinates are non-negative.
        float cursor = -1.0f;
        if (this.mouseX >= 0.0f && this.mouseY >= 0.0f) {
            // Packs x + 4096*y, with each axis capped at 4095. For example, mouse (10, 2) gives 10
            // + 8192 = 8202. The largest value, 16777215, is still exactly representable as a
            // float.
            cursor = Math.min(4095, Math.round(this.mouseX)) + 4096.0f
                    * Math.min(4095, Math.round(this.mouseY));
        }
        // All four corners carry identical attributes, so the shader can only vary its output by
        // position.
        vertex(consumer, 0.0f, 0.0f, a, b, cursor);
        vertex(consumer, 0.0f, this.screenHeight, a, b, cursor);
        vertex(consumer, this.screenWidth, this.screenHeight, a, b, cursor);
        vertex(consumer, this.screenWidth, 0.0f, a, b, cursor);
    }

    private void vertex(VertexConsumer consumer, float x, float y, int a, int b, float cursor) {
        consumer.addVertex(x, y, 0.0f)
                .setColor(this.tint)
                .setUv(this.time, this.progress)
                .setUv1(this.screenWidth, this.screenHeight)
                .setUv2(a, b)
                .setNormal(clamp(this.aurora), clamp(this.particles), clamp(this.ripple))
                .setLineWidth(cursor);
    }

    /**
     * Clamping keeps the strength inputs within 0..1 whatever the caller passes.
     */
    private static float clamp(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }
}
