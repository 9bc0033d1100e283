/*
 * Maintains two independent blurred snapshots of the main render target, one for the world and one
 * for GUI content. A request, made while the GUI is being extracted, allocates textures lazily,
 * records a radius and returns a TextureSetup that samples the blurred result. Later,
 * captureIfRequested or captureContentInsteadOfBlur copies the colour target and runs a horizontal
 * and then a vertical Gaussian pass at half resolution into that result. endFrame clears all
 * pending requests, while the textures persist for later frames.
 */
package dev.belnovan.v6.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.TextureSetup;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryStack;

public final class BlurCapture {

    /**
     * Pixel radius is strength * GUI scale * 1.6. For example, strength 5 at GUI scale 2 gives 16
     * px.
     */
    private static final float RADIUS_PER_STRENGTH = 1.6f;

    private static final Capture WORLD = new Capture("world");
    private static final Capture CONTENT = new Capture("content");

    /**
     * True once this frame's content request has opened a new stratum. endFrame resets it.
     */
    private static boolean contentRequested;

    private BlurCapture() {
    }

    private static float radiusPixels(float strength) {
        return strength * Minecraft.getInstance().getWindow().getGuiScale() * RADIUS_PER_STRENGTH;
    }

    public static @Nullable TextureSetup request(float strength) {
        return WORLD.prepare(radiusPixels(strength));
    }

    public static @Nullable TextureSetup requestContent(GuiGraphicsExtractor graphics, float strength) {
        TextureSetup setup = CONTENT.prepare(radiusPixels(strength));
        if (setup == null) return null;
        // Only the first content request in a frame splits the stratum. If the graphics object
        // throws IllegalStateException, the request is withdrawn and null is returned, so no blur
        // is drawn.
        if (!contentRequested) {
            try {
                graphics.nextStratum();
                graphics.blurBeforeThisStratum();
            } catch (IllegalStateException alreadyUsed) {
                CONTENT.cancel();
                return null;
            }
            contentRequested = true;
        }
        return setup;
    }

    public static void captureIfRequested() {
        WORLD.captureAndBlur();
    }

    /**
     * Returns false when no content request is pending. Otherwise it runs the content capture and
     * returns true.
     */
    public static boolean captureContentInsteadOfBlur() {
        if (!contentRequested) return false;
        CONTENT.captureAndBlur();
        return true;
    }

    /**
     * Must run each frame, or a stale request would be captured in the next frame.
     */
    public static void endFrame() {
        contentRequested = false;
        WORLD.cancel();
        CONTENT.cancel();
    }

    /**
     * Owns a full-size copy texture, half-size scratch and result textures with their views, and a
     * cache of uniform buffers.
     */
    private static final class Capture {
        private final String name;

        private @Nullable GpuTexture copy;
        private @Nullable GpuTextureView copyView;
        private @Nullable GpuTexture scratch;
        private @Nullable GpuTextureView scratchView;
        private @Nullable GpuTexture blurred;
        private @Nullable GpuTextureView blurredView;
        private int width;
        private int height;
        private float radius;
        private boolean requested;

        /**
         * Uniform buffers are keyed by the exact step bits and by the radius in quarter pixels.
         */
        private final Map<UboKey, GpuBuffer> ubos = new HashMap<>();

        Capture(String name) {
            this.name = name;
        }

        @Nullable TextureSetup prepare(float radiusPixels) {
            RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
            GpuTexture color = main.getColorTexture();
            // Returns null without recording a request when there is no colour texture or the
            // target is empty.
            if (color == null || main.width <= 0 || main.height <= 0) return null;

            // Reallocates when a texture is missing or when the target's size or format has
            // changed.
            if (this.copy == null || this.blurredView == null
                    || this.width != main.width || this.height != main.height
                    || this.copy.getFormat() != color.getFormat()) {
                allocate(main.width, main.height, color);
            }

            // Within one frame the largest requested radius wins. The first request after a
            // capture or cancel replaces the old radius.
            this.radius = this.requested ? Math.max(this.radius, radiusPixels) : radiusPixels;
            this.requested = true;
            // The setup points at the result view, which captureAndBlur fills later in the frame.
            return TextureSetup.singleTexture(this.blurredView, linearSampler());
        }

        void cancel() {
            this.requested = false;
        }

        private void allocate(int w, int h, GpuTexture like) {
            // Releasing also closes the cached uniform buffers.
            release();
            GpuDevice device = RenderSystem.getDevice();
            int halfW = Math.max(1, w / 2);
            int halfH = Math.max(1, h / 2);
            this.copy = device.createTexture("Belnovan blur " + this.name + " copy",
                    5,
                    like.getFormat(), w, h, 1, 1);
            this.copyView = device.createTextureView(this.copy);

            this.scratch = device.createTexture("Belnovan blur " + this.name + " scratch",
                    12,
                    like.getFormat(), halfW, halfH, 1, 1);
            this.scratchView = device.createTextureView(this.scratch);

            this.blurred = device.createTexture("Belnovan blur " + this.name + " result",
                    12,
                    like.getFormat(), halfW, halfH, 1, 1);
            this.blurredView = device.createTextureView(this.blurred);

            this.width = w;
            this.height = h;
        }

        private void release() {
            for (GpuTextureView view : new GpuTextureView[]{this.copyView, this.scratchView, this.blurredView}) {
                if (view != null) view.close();
            }
            for (GpuTexture texture : new GpuTexture[]{this.copy, this.scratch, this.blurred}) {
                if (texture != null) texture.close();
            }
            this.blurred = null;
            this.scratch = null;
            this.copy = null;
            this.blurredView = null;
            this.scratchView = null;
            this.copyView = null;
            for (GpuBuffer buffer : this.ubos.values()) buffer.close();
            this.ubos.clear();
        }

        void captureAndBlur() {
            // The flag is cleared first, so the early return below still consumes the request.
            if (!this.requested) return;
            this.requested = false;

            RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
            GpuTexture color = main.getColorTexture();
            // Skips the blur if the target was resized after prepare, because the copy sizes would
            // no longer match.
            if (this.copy == null || this.copyView == null || this.scratchView == null || this.blurredView == null
                    || color == null || main.width != this.width || main.height != this.height) {
                return;
            }

            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            encoder.copyTextureToTexture(color, this.copy, 0, 0, 0, 0, 0, this.width, this.height);

            int halfW = Math.max(1, this.width / 2);
            int halfH = Math.max(1, this.height / 2);

            // Steps are half the radius, since the blur runs at half resolution, with a minimum of
            // 1. Spread keeps each pass radius at 48 or below. For example, radius 200 gives steps
            // 100, spread 3 and passRadius 33.3.
            float steps = Math.max(1.0f, this.radius / 2.0f);
            int spread = (int) Math.ceil(steps / 48.0f);
            float passRadius = steps / spread;

            // The horizontal pass reads the full-size copy, so its UV step is 2*spread/width. With
            // width 1920 and spread 3 this is 6/1920, which is 3 texels of the 960-wide target.
            // The vertical pass reads the half-size scratch texture, so its step is spread/halfH.
            blurPass(encoder, this.copyView, this.scratchView, 2.0f * spread / this.width, 0.0f, passRadius);
            blurPass(encoder, this.scratchView, this.blurredView, 0.0f, (float) spread / halfH, passRadius);
        }

        private void blurPass(CommandEncoder encoder, GpuTextureView source, GpuTextureView target,
                              float stepX, float stepY, float radius) {
            GpuBuffer ubo = ubo(stepX, stepY, radius);
            // Each pass renders into the target view with a single three-vertex draw and no depth
            // attachment.
            try (RenderPass pass = encoder.createRenderPass(() -> "Belnovan blur " + this.name,
                    target, Optional.empty())) {
                pass.setPipeline(BelnovanPipelines.GAUSSIAN);
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("BelnovanBlur", ubo);
                pass.bindTexture("InSampler", source, linearSampler());
                pass.draw(3, 1, 0, 0);
            }
        }

        private GpuBuffer ubo(float stepX, float stepY, float radius) {
            // The radius is quantised to quarter pixels. The buffer stores that quantised value,
            // so equal keys always have identical contents.
            UboKey key = new UboKey(Float.floatToIntBits(stepX), Float.floatToIntBits(stepY),
                    Math.round(radius * 4.0f));
            GpuBuffer buffer = this.ubos.get(key);
            if (buffer != null) return buffer;

            // Once the cache holds more than 48 entries, all of them are closed and discarded.
            if (this.ubos.size() > 48) {
                for (GpuBuffer old : this.ubos.values()) old.close();
                this.ubos.clear();
            }

            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The std140 block is 16 bytes: a vec2 step, a float radius and one float of
                // padding.
                ByteBuffer data = Std140Builder.onStack(stack, 16)
                        .putVec2(stepX, stepY)
                        .putFloat(key.radiusQuarter() / 4.0f)
                        .putFloat(0.0f)
                        .get();
                buffer = RenderSystem.getDevice().createBuffer(
                        () -> "Belnovan blur " + this.name + " config",
                        128,
                        data);
            }
            this.ubos.put(key, buffer);
            return buffer;
        }

        private static GpuSampler linearSampler() {
            return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }
    }

    /**
     * The steps are stored as raw float bits, so keys compare exactly.
     */
    private record UboKey(int stepX, int stepY, int radiusQuarter) {
    }
}
