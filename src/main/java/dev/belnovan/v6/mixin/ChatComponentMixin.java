package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.NameBlur;
import dev.belnovan.v6.module.impl.player.StreamerMode;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Chat draws lines laid out when a message arrives or the chat is rescaled. While a line is laid
 * out {@link NameBlur} follows its Chat setting, and {@link StreamerMode} blurs the Blur Name.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

	@Inject(method = "addMessageToDisplayQueue", at = @At("HEAD"))
	private void belnovan$chatStart(Component message, CallbackInfo ci) {
		NameBlur.chatting(true);
	}

	@ModifyArg(method = "addMessageToDisplayQueue", at = @At(value = "INVOKE", target = "Lnet/minecraft/locale/Language;getVisualOrder(Lnet/minecraft/network/chat/FormattedText;)Lnet/minecraft/util/FormattedCharSequence;"))
	private FormattedText belnovan$blurName(FormattedText line) {
		return StreamerMode.blurInChat(line);
	}

	@Inject(method = "addMessageToDisplayQueue", at = @At("RETURN"))
	private void belnovan$chatEnd(Component message, CallbackInfo ci) {
		NameBlur.chatting(false);
	}
}
