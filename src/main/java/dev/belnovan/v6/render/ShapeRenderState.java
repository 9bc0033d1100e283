package dev.belnovan.v6.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/**
 * GUI element carrying the parameters of one antialiased "shape" quad. Each
 * vertex is emitted with {@link VertexConsumer#addVertexWith2DPose} together
 * with packed shape parameters, which the shape shader turns into a rounded
 * rect, a stroked outline, or a soft shadow.
 */
public record ShapeRenderState(
        Matrix3x2fc pose,
        float x,
        float y,
        float width,
        float height,
        float radius,
        float softness,
        float stroke,
        int mode,
        float phase,
        int colorTopLeft,
        int colorTopRight,
        int colorBottomLeft,
        int colorBottomRight,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements GuiElementRenderState {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_SWEEP = 1;
    /**
     * Sizes travel as 16-bit integers in 1/16-pixel units. Half-width, half-height, radius and
     * softness must stay under 32767 / 16, which is about 2047.9 GUI pixels. A width of 100 packs
     * to halfW 800.
     */
    private static final float FIXED = 16f;
    /** Small bias added to non-zero packed values so they stay distinct from zero. */
    private static final float BYTE_BIAS = 0.003937008f;

    public static float margin(float softness) {
        // The quad is grown past the shape, so the falloff is not cut off. Softness 4 gives a
        // margin of 6; zero softness still gets 1 pixel for antialiasing.
        return softness > 0f ? softness * 1.25f + 1f : 1f;
    }

    public static @Nullable ScreenRectangle computeBounds(Matrix3x2fc pose, float x, float y, float width, float height,
            float softness, @Nullable ScreenRectangle scissor) {
        // This must match the margin used by buildVertices, so the bounds cover every emitted
        // vertex.
        float m = margin(softness);
        int x0 = (int) Math.floor(x - m);
        int y0 = (int) Math.floor(y - m);
        int x1 = (int) Math.ceil(x + width + m);
        int y1 = (int) Math.ceil(y + height + m);
        // Width and height are kept at least 1 before the pose is applied.
        ScreenRectangle rect = new ScreenRectangle(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0))
                .transformMaxBounds(pose);
        // Returns null when the shape does not overlap the scissor.
        return scissor != null ? scissor.intersection(rect) : rect;
    }

    @Override
    public RenderPipeline pipeline() {
        return BelnovanPipelines.SHAPE;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        float m = margin(softness);
        float x0 = x - m;
        float y0 = y - m;
        float x1 = x + width + m;
        float y1 = y + height + m;
        float cx = x + width * 0.5f;
        float cy = y + height * 0.5f;

        int halfW = Math.round(width * 0.5f * FIXED);
        int halfH = Math.round(height * 0.5f * FIXED);
        int radiusFixed = Math.round(radius * FIXED);
        int softFixed = Math.round(softness * FIXED);
        // Stroke width scaled down by 8 for the signed-byte normal; 0 means filled.
        float strokeN = stroke > 0f ? stroke / 8f + BYTE_BIAS : 0f;
        // Mode 0 stays reserved for plain; bias other modes past it.
        float modeN = mode / 4f + (mode > 0 ? BYTE_BIAS : 0f);
        // The normal is signed bytes, so every packed value must stay within [-1, 1]. A stroke of
        // 4 packs to about 0.504, and MODE_SWEEP to about 0.254.
        float phaseN = wrapPhase(phase);

        // Corners go top-left, bottom-left, bottom-right, top-right, and each corner's colour must
        // match its position.
        vertex(consumer, x0, y0, cx, cy, colorTopLeft, halfW, halfH, radiusFixed, softFixed, strokeN, modeN, phaseN);
        vertex(consumer, x0, y1, cx, cy, colorBottomLeft, halfW, halfH, radiusFixed, softFixed, strokeN, modeN, phaseN);
        vertex(consumer, x1, y1, cx, cy, colorBottomRight, halfW, halfH, radiusFixed, softFixed, strokeN, modeN, phaseN);
        vertex(consumer, x1, y0, cx, cy, colorTopRight, halfW, halfH, radiusFixed, softFixed, strokeN, modeN, phaseN);
    }

    private void vertex(VertexConsumer consumer, float vx, float vy, float cx, float cy, int color,
            int halfW, int halfH, int radiusFixed, int softFixed, float strokeN, float modeN, float phaseN) {
        consumer.addVertexWith2DPose(pose, vx, vy)
                .setColor(color)
                .setUv(vx - cx, vy - cy)
                .setUv1(halfW, halfH)
                .setUv2(radiusFixed, softFixed)
                .setNormal(strokeN, modeN, phaseN);
    }

    /**
     * Wraps a sweep phase with period 2 onto [-1, 1] so it fits the signed
     * byte range of the normal attribute.
     */
    private static float wrapPhase(float phase) {
        // Java's % keeps the sign of the dividend, so only one correction is needed each way. For
        // example, 2.5 becomes 0.5, 1.5 becomes -0.5 and -1.5 becomes 0.5.
        float p = phase % 2f;
        if (p > 1f) {
            p -= 2f;
        } else if (p < -1f) {
            p += 2f;
        }
        return p;
    }
}
