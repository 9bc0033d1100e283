/*
 * Runs frame-rate module hooks once mouse movement has been applied, lets AutoTotem drop mouse
 * button events before vanilla sees them, and reroutes the player turn so Freecam or Autopilot can
 * take the mouse rotation.
 */
package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.Aimbot;
import dev.belnovan.v6.module.impl.combat.AutoAnchor;
import dev.belnovan.v6.module.impl.combat.AutoTotem;
import dev.belnovan.v6.module.impl.combat.DTap;
import dev.belnovan.v6.module.impl.world.Freecam;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    // TAIL, after yaw/pitch are applied.
    @Inject(method = "handleAccumulatedMovement", at = @At("TAIL"))
    private void belnovan$frame(CallbackInfo ci) {
        // AutoAnchor, DTap and Autopilot use static callbacks through Module.guard. Aimbot and
        // AutoTotem are instance modules, looked up each frame and skipped when the manager
        // returns null.
        Module.guard(ModuleManager.INSTANCE.get(AutoAnchor.class), AutoAnchor::onFrame);
        Module.guard(ModuleManager.INSTANCE.get(DTap.class), DTap::onFrame);
        Module.guard(ModuleManager.INSTANCE.get(Autopilot.class), Autopilot::onFrame);
        var aimbot = ModuleManager.INSTANCE.get(Aimbot.class);
        // Aimbot runs after the three static hooks in every frame, and AutoTotem runs after
        // Aimbot.
        if (aimbot != null) aimbot.guard(aimbot::onFrame);
        var autoTotem = ModuleManager.INSTANCE.get(AutoTotem.class);
        if (autoTotem != null) autoTotem.guard(autoTotem::onFrame);
    }

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void belnovan$autoTotemIgnoresClicks(
            long window, MouseButtonInfo button, int action, CallbackInfo ci
    ) {
        var autoTotem = ModuleManager.INSTANCE.get(AutoTotem.class);
        // ignoreClick gets the raw button id and the press or release action. Cancelling at HEAD
        // keeps vanilla from ever handling the event, so no keybind reacts to it.
        if (autoTotem != null && autoTotem.ignoreClick(button.button(), action)) ci.cancel();
    }

    @Redirect(
            method = "turnPlayer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"
            )
    )
    private void belnovan$turnFreecam(LocalPlayer player, double xo, double yo) {
        // In freecam the mouse rotates only the camera; while Autopilot drives, the player isn't turned.
        Freecam freecam = Freecam.active();
        // Freecam wins over Autopilot. When neither is active, vanilla's turn runs unchanged.
        if (freecam != null) freecam.turn(xo, yo);
        else if (!Autopilot.driving()) player.turn(xo, yo);
    }
}
