package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.render.Fullbright;
import dev.belnovan.v6.module.impl.world.Freecam;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies {@link Fullbright} to the lightmap render state at the tail of the vanilla extractor,
 * whenever the lightmap is about to be updated.
 */
@Mixin(LightmapRenderStateExtractor.class)
public abstract class LightmapRenderStateExtractorMixin {

	@Inject(method = "extract", at = @At("TAIL"))
	private void belnovan$applyFullbright(LightmapRenderState renderState, float partialTicks, CallbackInfo ci) {
		Fullbright fullbright = ModuleManager.INSTANCE.get(Fullbright.class);
		if (fullbright == null) {
			return;
		}
		// A cave-lighting freecam forces full brightness, whatever Fullbright's own strength says.
		Freecam freecam = Freecam.active();
		float strength = freecam != null && freecam.lightsCaves() ? 1.0F : fullbright.strength();
		if (strength > 0F && renderState.needsUpdate) {
			fullbright.guard(() -> fullbright.apply(renderState, strength));
		}
	}
}
