// Stand-in for Minecraft's game renderer. Each frame it places the camera, extracts the lightmap and
// the level (its camera state, the entities' render states, then the extraction listeners), asks
// whether to outline the block aimed at, records the level's gizmos, and draws the GUI: the HUD layers in vanilla order, then the open screen,
// extracted, then rendered. No GPU work; the frame's gizmos and GUI record are kept for a run to read.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget;
    private final LevelRenderState levelState = new LevelRenderState();
    private final LightmapRenderStateExtractor lightmapExtractor;
    private final LightmapRenderState lightmapState = new LightmapRenderState();
    private final EntityRenderer<Entity, EntityRenderState> entityRenderer = new EntityRenderer<>();
    private final GuiRenderer guiRenderer = new GuiRenderer(this);
    private List<GizmoProperties> gizmos = List.of();
    private GuiGraphicsExtractor lastFrame;
    private ItemStack itemActivation = ItemStack.EMPTY;
    private boolean handDrawn;
    private boolean blockOutline;

    public GameRenderer(Minecraft minecraft, RenderTarget mainRenderTarget) {
        this.minecraft = minecraft;
        this.mainRenderTarget = mainRenderTarget;
        this.lightmapExtractor = new LightmapRenderStateExtractor(minecraft);
    }

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
    public Camera getMainCamera() { return mainCamera; }

    /** Stand-in: what the last frame's GUI drew. */
    public GuiGraphicsExtractor lastFrame() { return lastFrame; }

    /** Stand-in: whether the last frame drew the outline of the block aimed at. */
    public boolean blockOutline() { return blockOutline; }

    /** Stand-in: whether the last frame drew the hand. */
    public boolean handDrawn() { return handDrawn; }

    public LevelRenderState levelState() { return levelState; }

    /** Stand-in: the lightmap state of the last frame. */
    public LightmapRenderState lightmapState() { return lightmapState; }

    /** Stand-in: the gizmos the last frame's level drew. */
    public List<GizmoProperties> gizmos() { return gizmos; }

    /** The item shown by the last activation, such as a totem popping. */
    public ItemStack itemActivation() { return itemActivation; }

    /**
     * Kept until replaced here, while Minecraft shows the item for 40 ticks with a random drift.
     */
    public void displayItemActivation(ItemStack stack) { itemActivation = stack; }

    private float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // Only the setting or 70 here, while Minecraft also scales it by the player's speed
        // modifier and narrows it underwater and on death.
        return useFovSetting ? minecraft.options.fov().get() : 70.0F;
    }

    /** The menu blur of what the GUI has drawn so far. */
    public void processBlurEffect() {
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Menu blur",
                mainRenderTarget.getColorTextureView(), Optional.empty())) {
            // One recorded draw here, while Minecraft runs its blur post-effect at the menu blur
            // strength setting.
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Empty here, while Minecraft tilts the view when the camera entity is hurt.
     */
    private void bobHurt(CameraRenderState camera, PoseStack pose) {}

    /**
     * Empty here, while Minecraft sways the view with the walking bob when view bobbing is on.
     */
    private void bobView(CameraRenderState camera, PoseStack pose) {}

    private void renderItemInHand(CameraRenderState camera, float partialTick, Matrix4fc projection) {
        // Always set here, while Minecraft skips the hand in third person, when the GUI is hidden,
        // while sleeping or in spectator mode.
        handDrawn = true;
    }

    public void render(DeltaTracker delta) {
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        handDrawn = false;
        blockOutline = false;
        if (minecraft.level != null && minecraft.getCameraEntity() != null) {
            lightmapExtractor.extract(lightmapState, partialTick);
            mainCamera.setup(minecraft.getCameraEntity(), false, partialTick);
            CameraRenderState camera = levelState.cameraRenderState;
            camera.initialized = true;
            camera.pos = mainCamera.position();
            camera.orientation.rotationYXZ((float) Math.PI - mainCamera.yRot() * (float) Math.PI / 180F,
                    -mainCamera.xRot() * (float) Math.PI / 180F, 0F);
            camera.projectionMatrix.setPerspective(getFov(mainCamera, partialTick, true) * (float) Math.PI / 180F,
                    (float) mainRenderTarget.width / mainRenderTarget.height, 0.05F, 512F);
            camera.viewRotationMatrix.rotationX(mainCamera.xRot() * (float) Math.PI / 180F)
                    .rotateY(mainCamera.yRot() * (float) Math.PI / 180F + (float) Math.PI);
            levelState.entityRenderStates.clear();
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                if (entity == mainCamera.entity() && !mainCamera.isDetached()) continue;
                EntityRenderState state = entityRenderer.createRenderState();
                entityRenderer.extractRenderState(entity, state, partialTick);
                levelState.entityRenderStates.add(state);
            }
            LevelExtractionEvents.END_EXTRACTION.fire(l -> l.endExtraction(
                    new LevelExtractionContext(this, minecraft.level, delta, levelState)));
            LevelRenderContext context = new LevelRenderContext(levelState);
            if (minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                BlockOutlineRenderState outline = new BlockOutlineRenderState(hit.getBlockPos());
                blockOutline = true;
                LevelRenderEvents.BEFORE_BLOCK_OUTLINE.fire(l -> blockOutline &= l.beforeBlockOutline(context, outline));
            }
            List<GizmoProperties> drawn = new ArrayList<>();
            Gizmos.collectInto(drawn);
            LevelRenderEvents.BEFORE_GIZMOS.fire(l -> l.beforeGizmos(context));
            Gizmos.collectInto(null);
            gizmos = drawn;
            renderItemInHand(camera, partialTick, new Matrix4f(camera.projectionMatrix));
        }
        var window = minecraft.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        // Drawn whenever a level exists here, while Minecraft skips the HUD when the GUI is
        // hidden.
        if (minecraft.level != null) minecraft.gui.hud.extract(graphics, delta);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int mouseX = (int) minecraft.mouseHandler.getScaledXPos(window);
            int mouseY = (int) minecraft.mouseHandler.getScaledYPos(window);
            screen.extractBackground(graphics, mouseX, mouseY, partialTick);
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
            ScreenEvents.afterExtract(screen).fire(l -> l.afterExtract(screen, graphics, mouseX, mouseY, partialTick));
        }
        guiRenderer.render(graphics.guiRenderState);
        lastFrame = graphics;
    }
}
