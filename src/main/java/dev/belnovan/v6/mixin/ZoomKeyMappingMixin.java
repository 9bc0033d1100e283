package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.render.Zoom;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Another zoom binding on Zoom's key reads as up, and its presses are dropped, while Zoom is on.
@Mixin(KeyMapping.class)
public abstract class ZoomKeyMappingMixin {
    @Shadow private int clickCount;

    @Inject(method = "isDown", at = @At("HEAD"), cancellable = true)
    private void belnovan$blockOtherZoomDown(CallbackInfoReturnable<Boolean> cir) {
        if (Zoom.blocksOtherZoom((KeyMapping) (Object) this)) cir.setReturnValue(false);
    }

    @Inject(method = "consumeClick", at = @At("HEAD"), cancellable = true)
    private void belnovan$blockOtherZoomClick(CallbackInfoReturnable<Boolean> cir) {
        if (Zoom.blocksOtherZoom((KeyMapping) (Object) this)) {
            clickCount = 0;
            cir.setReturnValue(false);
        }
    }
}
