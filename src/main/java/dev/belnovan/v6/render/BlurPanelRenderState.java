/*
 * Describes one rounded panel that samples a blur texture, drawn as a single quad grown by 1 px on
 * each side. Each vertex holds its offset from the panel centre in UV. The half size, corner
 * radius and blur amount are stored in UV1 and UV2 as 1/16-pixel fixed-point integers. The pose
 * transforms the positions only, so the UV offsets stay in local units.
 */
package dev.belnovan.v6.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

public record BlurPanelRenderState(Matrix3x2fc pose,
        float x, float y, float width, float height,
        float radius, float blurPixels, int tint,
        TextureSetup textureSetup,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds) implements GuiElementRenderState {

    /**
     * Sixteen steps per pixel. For example, width 100 gives halfW = round(50*16) = 800.
     */
    private static final float FIXED = 16.0f;

    @Override
    public RenderPipeline pipeline() {
        return BelnovanPipelines.BLUR_PANEL;
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        // The quad extends one pixel past the panel, so the UV offsets span -(half+1) to +(half+1)
        // rather than stopping exactly at the edge.
        float m = 1.0f;
        float x0 = this.x - m;
        float y0 = this.y - m;
        float x1 = this.x + this.width + m;
        float y1 = this.y + this.height + m;
        float cx = this.x + this.width * 0.5f;
        float cy = this.y + this.height * 0.5f;
        int halfW = Math.round(this.width * 0.5f * FIXED);
        int halfH = Math.round(this.height * 0.5f * FIXED);
        int radiusFixed = Math.round(this.radius * FIXED);
        int blurFixed = Math.round(this.blurPixels * FIXED);

        vertex(consumer, x0, y0, cx, cy, halfW, halfH, radiusFixed, blurFixed);
        vertex(consumer, x0, y1, cx, cy, halfW, halfH, radiusFixed, blurFixed);
        vertex(consumer, x1, y1, cx, cy, halfW, halfH, radiusFixed, blurFixed);
        vertex(consumer, x1, y0, cx, cy, halfW, halfH, radiusFixed, blurFixed);
    }

    private void vertex(VertexConsumer consumer, float vx, float vy, float cx, float cy,
                        int halfW, int halfH, int radiusFixed, int blurFixed) {
        consumer.addVertexWith2DPose(this.pose, vx, vy)
                .setColor(this.tint)
                .setUv(vx - cx, vy - cy)
                .setUv1(halfW, halfH)
                .setUv2(radiusFixed, blurFixed)
                .setNormal(0.0f, 0.0f, 1.0f);
    }
}
