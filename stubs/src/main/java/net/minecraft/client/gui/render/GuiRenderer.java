// Stand-in for Minecraft's GUI renderer: draws a frame's GUI elements onto the main target stratum by
// stratum, running the menu blur before the stratum the frame blurs under. No GPU work: each element
// becomes a recorded render pass sampling its texture.
package net.minecraft.client.gui.render;

import java.util.Optional;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

public class GuiRenderer {
    private final GameRenderer gameRenderer;

    public GuiRenderer(GameRenderer gameRenderer) {
        this.gameRenderer = gameRenderer;
    }

    public void render(GuiRenderState state) {
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        for (int stratum = 0; stratum <= state.stratum(); stratum++) {
            if (stratum == state.blurredStratum()) gameRenderer.processBlurEffect();
            for (int i = 0; i < state.elements.size(); i++) {
                if (state.stratumOf(i) != stratum) continue;
                GuiElementRenderState element = state.elements.get(i);
                // Each element gets its own render pass and a fixed four-vertex draw here, whereas
                // Minecraft's GuiRenderer batches elements into shared vertex buffers.
                try (RenderPass pass = encoder.createRenderPass(() -> "GUI",
                        gameRenderer.mainRenderTarget().getColorTextureView(), Optional.empty())) {
                    pass.setPipeline(element.pipeline());
                    TextureSetup textures = element.textureSetup();
                    if (textures.texture() != null) pass.bindTexture("Sampler0", textures.texture(), textures.sampler());
                    pass.draw(4, 1, 0, 0);
                }
            }
        }
    }
}
