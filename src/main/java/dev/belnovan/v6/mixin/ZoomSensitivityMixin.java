package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.render.Zoom;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Scales the mouse movement a turn uses by Zoom's sensitivity, before it turns anything.
@Mixin(MouseHandler.class)
public abstract class ZoomSensitivityMixin {
    @Shadow private double accumulatedDX;
    @Shadow private double accumulatedDY;

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void belnovan$zoomSensitivity(CallbackInfo ci) {
        double scale = Zoom.sensitivityScale();
        accumulatedDX *= scale;
        accumulatedDY *= scale;
    }
}
