package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.world.Freecam;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The local player's movement keys, read once a tick: while Autopilot drives they are the pilot's,
 * and while Freecam flies the camera they move nothing.
 */
@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin extends ClientInput {

	@Inject(method = "tick", at = @At("TAIL"))
	private void belnovan$pilotKeys(CallbackInfo ci) {
		if (Autopilot.driving()) {
			this.keyPresses = Autopilot.keys();
			this.moveVector = Autopilot.stick();
		} else if (Freecam.active() != null) {
			this.keyPresses = Input.EMPTY;
			this.moveVector = Vec2.ZERO;
		}
	}
}
