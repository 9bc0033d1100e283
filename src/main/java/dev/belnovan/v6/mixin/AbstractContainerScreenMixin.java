package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.InventoryBlur;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands container screens to {@link InventoryBlur}: the screen behind is blurred before the window's
 * background, and the window is blurred over once its contents are drawn.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin extends Screen {

	@Shadow
	protected int leftPos;
	@Shadow
	protected int topPos;
	@Shadow
	protected int imageWidth;
	@Shadow
	protected int imageHeight;

	protected AbstractContainerScreenMixin(Component title) {
		super(title);
	}

	@Inject(method = "extractBackground", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;extractBg(Lnet/minecraft/client/gui/GuiGraphicsExtractor;FII)V"))
	private void belnovan$blurBehind(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
		InventoryBlur blur = InventoryBlur.active();
		if (blur != null && blur.blursBackground()) blur.drawBackground(graphics, this.width, this.height);
	}

	@Inject(method = "extractContents", at = @At("RETURN"))
	private void belnovan$blurContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
		InventoryBlur blur = InventoryBlur.active();
		if (blur != null) blur.drawContents(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
	}
}
