// Stand-in for Minecraft's game renderer. Each frame it places the camera, extracts the level (its
// camera state, then the extraction listeners) and draws the GUI: the HUD layers in vanilla order,
// then the open screen. No GPU work; the frame's GUI record is kept for a run to read.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.gizmos.Gizmos;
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
    private GuiGraphicsExtractor lastFrame;
    private ItemStack itemActivation = ItemStack.EMPTY;
    private boolean handDrawn;
    private boolean blockOutline;

    public GameRenderer(Minecraft minecraft, RenderTarget mainRenderTarget) {
        this.minecraft = minecraft;
        this.mainRenderTarget = mainRenderTarget;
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

    /** The item shown by the last activation, such as a totem popping. */
    public ItemStack itemActivation() { return itemActivation; }

    public void displayItemActivation(ItemStack stack) { itemActivation = stack; }

    public float getFov(float partialTick) { return 70.0F; }

    private void bobHurt(CameraRenderState camera, PoseStack pose) {}

    private void bobView(CameraRenderState camera, PoseStack pose) {}

    private void renderItemInHand(CameraRenderState camera, float partialTick, Matrix4fc projection) {
        handDrawn = true;
    }

    public void render(DeltaTracker delta) {
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        handDrawn = false;
        blockOutline = false;
        Gizmos.DRAWN.clear();
        if (minecraft.level != null && minecraft.getCameraEntity() != null) {
            mainCamera.setup(minecraft.getCameraEntity(), false, partialTick);
            CameraRenderState camera = levelState.cameraRenderState;
            camera.initialized = true;
            camera.pos = mainCamera.position();
            camera.projectionMatrix.setPerspective(getFov(partialTick) * (float) Math.PI / 180F,
                    (float) mainRenderTarget.width / mainRenderTarget.height, 0.05F, 512F);
            camera.viewRotationMatrix.rotationX(mainCamera.xRot() * (float) Math.PI / 180F)
                    .rotateY(mainCamera.yRot() * (float) Math.PI / 180F + (float) Math.PI);
            camera.orientation.rotationYXZ((float) Math.PI - mainCamera.yRot() * (float) Math.PI / 180F,
                    -mainCamera.xRot() * (float) Math.PI / 180F, 0);
            LevelExtractionEvents.END_EXTRACTION.fire(l -> l.endExtraction(
                    new LevelExtractionContext(this, minecraft.level, delta, levelState)));
            LevelRenderContext context = new LevelRenderContext(levelState);
            if (minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                BlockOutlineRenderState outline = new BlockOutlineRenderState(hit.getBlockPos());
                blockOutline = true;
                LevelRenderEvents.BEFORE_BLOCK_OUTLINE.fire(l -> blockOutline &= l.beforeBlockOutline(context, outline));
            }
            LevelRenderEvents.BEFORE_GIZMOS.fire(l -> l.beforeGizmos(context));
            renderItemInHand(camera, partialTick, new Matrix4f(camera.projectionMatrix));
        }
        var window = minecraft.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (minecraft.level != null) minecraft.gui.hud.extract(graphics, delta);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int mouseX = (int) minecraft.mouseHandler.getScaledXPos(window);
            int mouseY = (int) minecraft.mouseHandler.getScaledYPos(window);
            screen.extractBackground(graphics, mouseX, mouseY, partialTick);
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
            ScreenEvents.afterExtract(screen).fire(l -> l.afterExtract(screen, graphics, mouseX, mouseY, partialTick));
        }
        lastFrame = graphics;
    }
}
