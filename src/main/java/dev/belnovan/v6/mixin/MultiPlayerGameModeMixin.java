/*
 * Wraps vanilla's item-use calls with before and after hooks: FastXp around useItem and AutoAnchor
 * around useItemOn. FastCrystal is told the target after each entity attack. The after hooks get
 * the InteractionResult, so each module can tell whether the use went through. RETURN injections
 * fire on every return path of the target method.
 */
package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.combat.AutoAnchor;
import dev.belnovan.v6.module.impl.combat.FastCrystal;
import dev.belnovan.v6.module.impl.combat.FastXp;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    @Inject(method = "attack", at = @At("TAIL"))
    private void belnovan$afterAttack(Player player, Entity target, CallbackInfo ci) {
        // TAIL, so the attack has already been sent when FastCrystal sees the target.
        FastCrystal.onAttack(target);
    }

    @Inject(method = "useItem", at = @At("HEAD"))
    private void belnovan$beforeUseItem(Player player, InteractionHand hand,
                                       CallbackInfoReturnable<InteractionResult> cir) {
        // Called before vanilla acts, so FastXp sees the player and hand as they are before the
        // use.
        FastXp.beforeUseItem(player, hand);
    }

    @Inject(method = "useItem", at = @At("RETURN"))
    private void belnovan$afterUseItem(Player player, InteractionHand hand,
                                      CallbackInfoReturnable<InteractionResult> cir) {
        FastXp.afterUseItem(cir.getReturnValue());
    }

    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void belnovan$beforeUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit,
                                         CallbackInfoReturnable<InteractionResult> cir) {
        // The hit result is passed along, so AutoAnchor knows which block face is being used.
        AutoAnchor.beforeUseItemOn(player, hand, hit);
    }

    @Inject(method = "useItemOn", at = @At("RETURN"))
    private void belnovan$afterUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit,
                                        CallbackInfoReturnable<InteractionResult> cir) {
        AutoAnchor.afterUseItemOn(player, cir.getReturnValue());
    }
}
