package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.StreamerMode;

import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Every debug screen entry adds its lines through {@link StreamerMode}'s displayer, which hides
 * the position lines.
 */
@Mixin(DebugScreenOverlay.class)
public abstract class DebugScreenOverlayMixin {

	@ModifyArg(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/debug/DebugScreenEntry;display(Lnet/minecraft/client/gui/components/debug/DebugScreenDisplayer;Lnet/minecraft/world/level/Level;)V"), index = 0)
	private DebugScreenDisplayer belnovan$hideCoords(DebugScreenDisplayer displayer) {
		return StreamerMode.debugScreen(displayer);
	}
}
