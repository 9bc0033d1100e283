package dev.belnovan.v6.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.DTap;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Module hotkeys: key presses in the game window toggle modules while no screen is open. Key
 * events for other windows are ignored, and key repeats do not toggle.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

	@Inject(method = "keyPress", at = @At("HEAD"))
	private void belnovan$moduleHotkeys(long handle, int action, KeyEvent keyEvent, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (action != GLFW.GLFW_PRESS || handle != mc.getWindow().handle() || mc.gui.screen() != null || mc.player == null) {
			return;
		}
		// F3 held = vanilla debug key combination, not a hotkey.
		if (InputConstants.isKeyDown(mc.getWindow(), GLFW.GLFW_KEY_F3)) {
			return;
		}
		for (dev.belnovan.v6.module.Module module : ModuleManager.INSTANCE.onKeyPressed(keyEvent.key())) {
			Notifications.moduleToggled(module.name(), module.isEnabled());
		}
		dev.belnovan.v6.module.Module.guard(ModuleManager.INSTANCE.get(DTap.class), () -> DTap.onKeyPressed(keyEvent.key()));
	}
}
