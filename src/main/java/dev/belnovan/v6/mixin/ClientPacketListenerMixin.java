package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.AutoTotem;
import dev.belnovan.v6.module.impl.combat.FastCrystal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Networking side hooks:
 *
 * <ul>
 *   <li><b>AutoTotem</b>'s pop notification - fired where the game itself plays the
 *       totem-activation overlay;</li>
 *   <li><b>FastCrystal</b>'s entity removal tracking.</li>
 * </ul>
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

	/**
	 * A totem activation goes through {@code GameRenderer.displayItemActivation}, so this call site
	 * signals that a totem just popped.
	 */
	@Inject(method = "handleEntityEvent", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;displayItemActivation(Lnet/minecraft/world/item/ItemStack;)V"))
	private void belnovan$totemPopped(ClientboundEntityEventPacket packet, CallbackInfo ci) {
		AutoTotem autoTotem = ModuleManager.INSTANCE.get(AutoTotem.class);
		LocalPlayer player = Minecraft.getInstance().player;
		if (autoTotem != null && player != null) {
			autoTotem.onTotemPop(player);
		}
	}

	/** Passes the ids of removed entities on to FastCrystal. */
	@Inject(method = "handleRemoveEntities", at = @At("TAIL"))
	private void belnovan$entitiesRemoved(ClientboundRemoveEntitiesPacket packet, CallbackInfo ci) {
		FastCrystal.onEntitiesRemoved(packet.getEntityIds());
	}
}
