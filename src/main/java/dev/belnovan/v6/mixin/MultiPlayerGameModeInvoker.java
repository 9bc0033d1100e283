/*
 * Exposes the private method that makes sure the server has been told which hotbar slot is
 * selected.
 */
package dev.belnovan.v6.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

// Exposes the slot-sync packet send.
@Mixin(MultiPlayerGameMode.class)
public interface MultiPlayerGameModeInvoker {
    @Invoker("ensureHasSentCarriedItem") void belnovan$ensureHasSentCarriedItem();
}
