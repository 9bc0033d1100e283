package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.render.BlockEsp;
import dev.belnovan.v6.module.impl.world.ChunkFinder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards block changes seen by {@code ClientLevel#sendBlockUpdated} to {@link BlockEsp} and
 * {@link ChunkFinder}.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

	@Inject(method = "sendBlockUpdated", at = @At("HEAD"))
	private void belnovan$onBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
		BlockEsp esp = ModuleManager.INSTANCE.get(BlockEsp.class);
		if (esp != null) {
			esp.onBlockChanged(pos, newState);
		}

		ChunkFinder chunkFinder = ModuleManager.INSTANCE.get(ChunkFinder.class);
		if (chunkFinder != null) {
			chunkFinder.onBlockChanged(pos);
		}
	}
}
