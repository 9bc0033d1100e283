package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.NameBlur;
import dev.belnovan.v6.module.impl.player.StreamerMode;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Text drawn from a plain string skips the reordering of formatted text, so {@link StreamerMode}
 * and {@link NameBlur} rewrite names in the string itself.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin {

	@ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V", at = @At("HEAD"), argsOnly = true)
	private String belnovan$hideNames(String text) {
		// StreamerMode runs first, NameBlur then works on its result.
		return NameBlur.string(StreamerMode.hide(text));
	}
}
