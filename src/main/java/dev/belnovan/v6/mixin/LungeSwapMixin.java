package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.LungeSwap;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link LungeSwap} take over {@code Minecraft#startAttack}; when it performs a lunge, the
 * vanilla attack is cancelled.
 */
@Mixin(Minecraft.class)
public abstract class LungeSwapMixin {

	@Shadow
	protected int missTime;

	@Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
	private void belnovan$lungeSwap(CallbackInfoReturnable<Boolean> cir) {
		// No lunge while the miss cooldown is still running.
		if (this.missTime > 0) {
			return;
		}
		LungeSwap module = ModuleManager.INSTANCE.get(LungeSwap.class);
		if (module != null && module.isEnabled() && module.tryLunge((Minecraft) (Object) this)) {
			cir.setReturnValue(true);
		}
	}
}
