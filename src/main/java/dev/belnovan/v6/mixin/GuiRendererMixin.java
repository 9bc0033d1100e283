package dev.belnovan.v6.mixin;

import dev.belnovan.v6.render.BlurCapture;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives {@link BlurCapture} from the GUI render: the backdrop is captured before any GUI is drawn,
 * a content capture takes the place of the menu blur before the blurred stratum, and every request
 * ends with the frame.
 */
@Mixin(GuiRenderer.class)
public abstract class GuiRendererMixin {

	@Inject(method = "render", at = @At("HEAD"))
	private void belnovan$captureBackdrop(GuiRenderState state, CallbackInfo ci) {
		// The main target still holds only the world here.
		BlurCapture.captureIfRequested();
	}

	@Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;processBlurEffect()V"))
	private void belnovan$captureContent(GameRenderer renderer) {
		// The strata below hold what the content blur covers; vanilla's blur runs only without one.
		if (!BlurCapture.captureContentInsteadOfBlur()) renderer.processBlurEffect();
	}

	@Inject(method = "render", at = @At("RETURN"))
	private void belnovan$endFrame(GuiRenderState state, CallbackInfo ci) {
		BlurCapture.endFrame();
	}
}
