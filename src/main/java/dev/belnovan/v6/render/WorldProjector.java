package dev.belnovan.v6.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.belnovan.v6.mixin.GameRendererInvoker;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Captures the world camera matrices at the end of each level extraction so
 * screen-space 2D elements can be placed at the screen position of a world
 * position.
 *
 * <p>The captured view-projection is projection x bob (hurt, plus view bobbing
 * when enabled) x view rotation.
 */
public final class WorldProjector {
    /**
     * These are shared statics, and project reuses CLIP, so captures and projections must not run
     * concurrently on different threads.
     */
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static final Vector4f CLIP = new Vector4f();
    private static Vec3 cameraPos = Vec3.ZERO;
    private static boolean valid;
    private static float partialTick;

    private WorldProjector() {
    }

    public static void register() {
        LevelExtractionEvents.END_EXTRACTION.register(WorldProjector::capture);
    }

    private static void capture(LevelExtractionContext context) {
        CameraRenderState camera = context.levelState().cameraRenderState;
        // Without an initialised camera the capture is marked invalid, and project returns null
        // until a later capture succeeds.
        if (!camera.initialized) {
            valid = false;
            return;
        }

        PoseStack bob = new PoseStack();
        GameRendererInvoker renderer = (GameRendererInvoker) context.gameRenderer();
        // The hurt bob is always applied and the view bob only when that option is on, so
        // projected points follow the bobbed view.
        renderer.belnovan$bobHurt(camera, bob);
        if (Minecraft.getInstance().options.bobView().get()) {
            renderer.belnovan$bobView(camera, bob);
        }

        // JOML's mul post-multiplies, so a point is rotated by the view first, then bobbed, then
        // projected.
        VIEW_PROJECTION.set(camera.projectionMatrix)
                .mul(bob.last().pose())
                .mul(camera.viewRotationMatrix);
        cameraPos = camera.pos;
        partialTick = context.deltaTracker().getGameTimeDeltaPartialTick(false);
        valid = true;
    }

    /** Camera position at the time of the most recent capture. */
    public static Vec3 cameraPos() {
        return cameraPos;
    }

    /** Partial tick of the level extraction that produced the most recent capture. */
    public static float partialTick() {
        return partialTick;
    }

    /**
     * Projects a world position to GUI pixel coordinates using the most recent
     * capture.
     *
     * @return {x, y} in logical GUI pixels (origin top-left), or {@code null}
     *         when no capture exists, the point is behind the camera, or it is
     *         far off-screen
     */
    public static float @Nullable [] project(Vec3 world) {
        if (!valid) {
            return null;
        }
        // The matrix works on camera-relative positions. The subtraction is done in doubles before
        // casting, which keeps precision far from the world origin.
        CLIP.set((float) (world.x - cameraPos.x), (float) (world.y - cameraPos.y), (float) (world.z - cameraPos.z), 1f);
        VIEW_PROJECTION.transform(CLIP);
        // A w near or below zero means the point is at or behind the camera, and dividing by it
        // would give unusable values.
        if (CLIP.w <= 0.05f) {
            return null;
        }

        float ndcX = CLIP.x / CLIP.w;
        float ndcY = CLIP.y / CLIP.w;
        // Accept points up to 30% beyond the screen edge.
        if (Math.abs(ndcX) > 1.3f || Math.abs(ndcY) > 1.3f) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();
        // NDC runs from -1 to 1 with y up, while the GUI has y down. So NDC (0, 0) maps to the
        // screen centre and ndcY 1 maps to the top edge.
        return new float[]{
                (ndcX * 0.5f + 0.5f) * mc.getWindow().getGuiScaledWidth(),
                (0.5f - ndcY * 0.5f) * mc.getWindow().getGuiScaledHeight()
        };
    }
}
