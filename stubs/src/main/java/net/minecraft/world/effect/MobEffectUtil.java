// Stand-in for Minecraft's effect helpers: haste and conduit power speed up digging.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    private MobEffectUtil() {}

    public static boolean hasDigSpeed(LivingEntity entity) {
        return entity.hasEffect(MobEffects.HASTE) || entity.hasEffect(MobEffects.CONDUIT_POWER);
    }

    public static int getDigSpeedAmplification(LivingEntity entity) {
        int haste = entity.hasEffect(MobEffects.HASTE) ? entity.getEffect(MobEffects.HASTE).getAmplifier() : 0;
        int conduit = entity.hasEffect(MobEffects.CONDUIT_POWER) ? entity.getEffect(MobEffects.CONDUIT_POWER).getAmplifier() : 0;
        return Math.max(haste, conduit);
    }
}
