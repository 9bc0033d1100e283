package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.NameBlur;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets every {@code EditBox} render with {@link NameBlur}'s typing flag, so text the player is
 * typing can be treated differently while it is drawn.
 */
@Mixin(EditBox.class)
public abstract class EditBoxMixin {

	@Inject(method = "extractWidgetRenderState", at = @At("HEAD"))
	private void belnovan$typingStart(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		NameBlur.typing(true);
	}

	@Inject(method = "extractWidgetRenderState", at = @At("RETURN"))
	private void belnovan$typingEnd(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		NameBlur.typing(false);
	}
}
