package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.render.PlayerEsp;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the vanilla floating name tag of other players while {@link PlayerEsp} replaces it
 * with its own, so two name tags never stack above a player.
 */
@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {

	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void belnovan$hideVanillaNameTag(Entity entity, EntityRenderState state, float partialTicks, CallbackInfo ci) {
		if (entity instanceof Player && entity != Minecraft.getInstance().player) {
			PlayerEsp esp = ModuleManager.INSTANCE.get(PlayerEsp.class);
			if (esp != null && esp.replacesVanillaNameTags()) {
				state.nameTag = null;
				state.scoreText = null;
			}
		}
	}
}
