package dev.belnovan.v6.module.impl.combat;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * What a combat module is allowed to attack, decided the same way by all of them.
 */
final class TargetFilter {

    private TargetFilter() {
    }

    static boolean matches(Entity entity, LocalPlayer self,
                           boolean players, boolean hostile, boolean passive) {
        if (entity == self || !(entity instanceof LivingEntity living)
                || !living.isAlive() || entity.isRemoved()) {
            return false;
        }
        if (entity instanceof ArmorStand) {
            // Armor stands are never targets.
            return false;
        }
        if (entity instanceof Player player) {
            return players && !player.isSpectator() && !player.isCreative();
        }
        return entity instanceof Enemy ? hostile : passive;
    }
}
