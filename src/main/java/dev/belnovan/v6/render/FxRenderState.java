/*
 * Immutable GUI element for one Fx effect quad. It uses the textured pipeline only when a texture
 * is set. buildVertices emits four corners sized by half size plus margin, and packs the remaining
 * inputs into vertex attributes. Alpha, radius, margin and seed go into the colour bytes. The
 * parameters go in UV, the fixed-point half size in UV1 and the RGB565 accents in UV2. Corner
 * signs and the mode go in the normal, and time goes in line width.
 */
package dev.belnovan.v6.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

public record FxRenderState(Matrix3x2fc pose, int mode,
        float centerX, float centerY,
        int halfWidth16, int halfHeight16,
        int radius4, int margin4,
        float seed, float alpha, float time,
        float paramA, float paramB,
        int accentA, int accentB,
        @Nullable TextureSetup texture,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds) implements GuiElementRenderState {

    /**
     * A small bias is added to mode/16. For example, mode 3 becomes 0.1875 + 0.0039 ≈ 0.1914.
     */
    private static final float BYTE_BIAS = 1.0f / 254.0f;

    @Override
    public RenderPipeline pipeline() {
        return this.texture == null ? BelnovanPipelines.FX : BelnovanPipelines.FX_TEXTURED;
    }

    @Override
    public TextureSetup textureSetup() {
        return this.texture == null ? TextureSetup.noTexture() : this.texture;
    }

    /**
     * The extent is the half size plus the margin, in pixels. For example, halfWidth16 800 with
     * margin4 8 gives 50 + 2 = 52.
     */
    float extentX() {
        return this.halfWidth16 / 16.0f + this.margin4 / 4.0f;
    }

    float extentY() {
        return this.halfHeight16 / 16.0f + this.margin4 / 4.0f;
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        float ex = extentX();
        float ey = extentY();
        int alphaByte = Math.round(Math.max(0.0f, Math.min(1.0f, this.alpha)) * 255.0f);
        int seedByte = Math.round(Math.max(0.0f, Math.min(1.0f, this.seed)) * 255.0f);
        // The colour is packed as alpha | radius4 | margin4 | seed, one byte each. Alpha and seed
        // are clamped here, and radius4 and margin4 come from Fx.draw already within 0..255.
        int color = (alphaByte << 24) | (this.radius4 << 16) | (this.margin4 << 8) | seedByte;
        int accents0 = rgb565(this.accentA);
        int accents1 = rgb565(this.accentB);
        float modeN = this.mode / 16.0f + BYTE_BIAS;

        // The ±1 corner values tell the shader which corner each vertex is.
        vertex(consumer, this.centerX - ex, this.centerY - ey, -1.0f, -1.0f, color, accents0, accents1, modeN);
        vertex(consumer, this.centerX - ex, this.centerY + ey, -1.0f, 1.0f, color, accents0, accents1, modeN);
        vertex(consumer, this.centerX + ex, this.centerY + ey, 1.0f, 1.0f, color, accents0, accents1, modeN);
        vertex(consumer, this.centerX + ex, this.centerY - ey, 1.0f, -1.0f, color, accents0, accents1, modeN);
    }

    private void vertex(VertexConsumer consumer, float vx, float vy, float cornerX, float cornerY,
                        int color, int a, int b, float modeN) {
        consumer.addVertexWith2DPose(this.pose, vx, vy)
                .setColor(color)
                .setUv(this.paramA, this.paramB)
                .setUv1(this.halfWidth16, this.halfHeight16)
                .setUv2(a, b)
                .setNormal(cornerX, cornerY, modeN)
                .setLineWidth(this.time);
    }

    /**
     * Keeps the top 5, 6 and 5 bits of red, green and blue. For example, 0xFF8040 gives r 31, g 32
     * and b 8, so 63488 + 1024 + 8 = 64520. The short cast turns this into -1016.
     */
    static int rgb565(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int bl = argb & 0xFF;
        return (short) ((r >> 3) << 11 | (g >> 2) << 5 | (bl >> 3));
    }
}
