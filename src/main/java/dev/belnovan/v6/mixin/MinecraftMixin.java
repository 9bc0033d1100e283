/*
 * Hooks the client's main loop so per-tick combat modules run before keybinds are handled,
 * Autopilot runs after the crosshair pick, and attacking, mining, item use and block picking are
 * vetoed while Freecam, DTap, AutoAnchor or Autopilot hold control. FastCrystal's re-aim request
 * is checked through takeReaim at two points, and each one that returns true triggers an extra
 * pick(1.0F). After each item use, the right-click delay is rewritten by FastCrystal and then by
 * FastXp.
 */
package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.AutoAnchor;
import dev.belnovan.v6.module.impl.combat.DTap;
import dev.belnovan.v6.module.impl.combat.FastCrystal;
import dev.belnovan.v6.module.impl.combat.FastXp;
import dev.belnovan.v6.module.impl.world.Freecam;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    /**
     * Vanilla's cooldown before held right-click repeats; only fastPlace writes it here.
     */
    @Shadow private int rightClickDelay;
    /**
     * Recomputes the crosshair hit result; 1.0F uses the full partial tick.
     */
    @Shadow protected abstract void pick(float partialTick);

    // Per-tick module work runs before vanilla handles the keybinds.
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void belnovan$tickModules(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        Module.guard(ModuleManager.INSTANCE.get(AutoAnchor.class), () -> AutoAnchor.tick(mc));
        Module.guard(ModuleManager.INSTANCE.get(DTap.class), () -> DTap.tick(mc));
        // FastCrystal's autoBreak runs last, so the re-aim check below can see a request that
        // autoBreak made in this same call.
        Module.guard(ModuleManager.INSTANCE.get(FastCrystal.class), () -> FastCrystal.autoBreak(mc));
        // The hook runs at the head of handleKeybinds, so vanilla's attack and use handling that
        // follows acts on the refreshed target.
        if (FastCrystal.takeReaim()) this.pick(1.0F);
    }

    // Runs right after the tick's crosshair pick.
    @Inject(
            method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;pick(F)V",
                    shift = At.Shift.AFTER)
    )
    private void belnovan$autopilot(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        // Placed after pick so Autopilot reads this tick's crosshair target.
        Module.guard(ModuleManager.INSTANCE.get(Autopilot.class), () -> Autopilot.tick(mc));
    }

    // Re-picks the crosshair target after a hit when Fast Crystal asks for it.
    @Inject(method = "startAttack", at = @At("RETURN"))
    private void belnovan$reaimAfterHit(CallbackInfoReturnable<Boolean> cir) {
        // At RETURN, after the hit has gone out, so the next action aims at whatever is there now.
        if (FastCrystal.takeReaim()) this.pick(1.0F);
    }

    @Inject(method = "startUseItem", at = @At("RETURN"))
    private void belnovan$fastPlace(CallbackInfo ci) {
        // The vanilla delay goes through FastCrystal first, and FastXp gets FastCrystal's result,
        // so FastXp has the final say. The hook runs at RETURN, so it replaces whatever value
        // vanilla set during the call.
        rightClickDelay = FastXp.rightClickDelay(
                FastCrystal.rightClickDelay((Minecraft) (Object) this, rightClickDelay));
    }

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void belnovan$noAttack(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the method and reports that no attack happened.
        if (Freecam.active() != null || DTap.busy() || Autopilot.driving()) cir.setReturnValue(false);
    }

    // Survival's hold-to-mine starts in continueAttack, not startAttack.
    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void belnovan$noMining(boolean down, CallbackInfo ci) {
        // DTap blocks only while the button is down; Freecam and Autopilot block the call whatever
        // the value of down.
        if (Freecam.active() != null || (down && DTap.busy()) || Autopilot.driving()) ci.cancel();
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void belnovan$noUse(CallbackInfo ci) {
        // AutoAnchor blocks item use here but never attacks.
        if (Freecam.active() != null || AutoAnchor.busy() || DTap.busy() || Autopilot.driving()) ci.cancel();
    }

    @Inject(method = "pickBlockOrEntity", at = @At("HEAD"), cancellable = true)
    private void belnovan$noPickInFreecam(CallbackInfo ci) {
        if (Freecam.active() != null) ci.cancel();
    }
}
