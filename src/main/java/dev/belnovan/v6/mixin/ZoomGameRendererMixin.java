/*
 * Cancels first-person hand rendering for the frame whenever Zoom reports that the hand should be
 * hidden.
 */
package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.render.Zoom;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips drawing the hand while Zoom wants it hidden.
@Mixin(GameRenderer.class)
public abstract class ZoomGameRendererMixin {
    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void belnovan$hideHandWhileZoomed(
            CameraRenderState cameraState,
            float deltaPartialTick,
            Matrix4fc modelViewMatrix,
            CallbackInfo ci
    ) {
        // Cancelling at HEAD skips the whole hand draw, and Zoom is asked again on every frame.
        if (Zoom.hidesHand()) ci.cancel();
    }
}
