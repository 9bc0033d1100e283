// Stand-in for Minecraft's lightmap extractor: each frame it fills the lightmap state from the
// options (the brightness setting); no effects or boss bars darken or light anything here.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class LightmapRenderStateExtractor {
    public static final Vector3fc WHITE = new Vector3f(1.0F, 1.0F, 1.0F);

    private final Minecraft minecraft;

    public LightmapRenderStateExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * partialTick is ignored here, while the game uses it to blend effect strengths.
     */
    public void extract(LightmapRenderState state, float partialTick) {
        state.needsUpdate = true;
        state.brightness = minecraft.options.gamma().get().floatValue();
        state.nightVisionEffectIntensity = 0.0F;
        state.nightVisionColor = new Vector3f(WHITE);
        state.ambientColor = new Vector3f();
        state.darknessEffectScale = 0.0F;
        state.bossOverlayWorldDarkening = 0.0F;
    }
}
