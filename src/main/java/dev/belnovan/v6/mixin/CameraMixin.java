package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.world.Freecam;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives the {@linkplain Freecam free camera}.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

	@Shadow
	protected abstract void setPosition(Vec3 position);

	@Shadow
	protected abstract void setRotation(float yaw, float pitch);

	@Shadow
	private boolean detached;

	/**
	 * The camera normally renders from the player's head; while freecam is active it is moved to the
	 * free camera's position and rotation instead.
	 */
	@Inject(method = "alignWithEntity", at = @At("TAIL"))
	private void belnovan$freecam(float partialTicks, CallbackInfo ci) {
		Freecam freecam = Freecam.active();
		if (freecam == null) {
			return;
		}
		Vec3 position = freecam.cameraPosition(partialTicks);
		freecam.guard(freecam::updateLook);
		setRotation(freecam.yaw(), freecam.pitch());
		setPosition(position);
		// Camera.detached is what makes the renderer draw the local player's own model; refresh it
		// for the moved camera so Freecam can show the player.
		LocalPlayer player = Minecraft.getInstance().player;
		boolean awayFromHead = player == null || position.distanceToSqr(player.getEyePosition(partialTicks)) > 1.0D;
		this.detached = freecam.showsPlayer() && awayFromHead;
	}

	/**
	 * Drops camera fluid fog while freecam sees caves, so looking out from underwater does not blank
	 * the view.
	 */
	@Inject(method = "getFluidInCamera", at = @At("HEAD"), cancellable = true)
	private void belnovan$noFluidFogInFreecam(CallbackInfoReturnable<FogType> cir) {
		Freecam freecam = Freecam.active();
		if (freecam != null && freecam.seesCaves()) {
			cir.setReturnValue(FogType.NONE);
		}
	}
}
