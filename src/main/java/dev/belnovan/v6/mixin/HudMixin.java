package dev.belnovan.v6.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.belnovan.v6.module.impl.player.HotbarBlur;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Drops the vanilla hotbar sprites while {@link HotbarBlur} draws the glass replacement - each
 * sprite blit in the hotbar extraction is intercepted, and blocked only for the hotbar sprites the
 * module owns.
 */
@Mixin(Hud.class)
public abstract class HudMixin {

	@Unique
	private static final Identifier BELNOVAN_HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
	@Unique
	private static final Identifier BELNOVAN_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
	@Unique
	private static final Identifier BELNOVAN_OFFHAND_LEFT = Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
	@Unique
	private static final Identifier BELNOVAN_OFFHAND_RIGHT = Identifier.withDefaultNamespace("hud/hotbar_offhand_right");

	@Redirect(method = "extractItemHotbar", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
	private void belnovan$glassHotbar(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
		if (HotbarBlur.replacesVanillaHotbar() && (sprite.equals(BELNOVAN_HOTBAR) || sprite.equals(BELNOVAN_SELECTION) || sprite.equals(BELNOVAN_OFFHAND_LEFT) || sprite.equals(BELNOVAN_OFFHAND_RIGHT))) {
			return;
		}
		graphics.blitSprite(pipeline, sprite, x, y, width, height);
	}
}
