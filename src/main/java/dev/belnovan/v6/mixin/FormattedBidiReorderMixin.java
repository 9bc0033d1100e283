package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.NameBlur;
import dev.belnovan.v6.module.impl.player.StreamerMode;

import net.minecraft.client.resources.language.FormattedBidiReorder;
import net.minecraft.network.chat.FormattedText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The shared choke point where formatted text passes through BiDi reordering on its way to the
 * renderer. Applying the {@link StreamerMode} and {@link NameBlur} substitutions here covers text
 * from any screen without per-area hooks.
 */
@Mixin(FormattedBidiReorder.class)
public abstract class FormattedBidiReorderMixin {

	@ModifyVariable(method = "reorder", at = @At("HEAD"), argsOnly = true)
	private static FormattedText belnovan$streamerMode(FormattedText text) {
		// StreamerMode runs first, NameBlur then works on its result.
		return NameBlur.text(StreamerMode.hide(text));
	}
}
