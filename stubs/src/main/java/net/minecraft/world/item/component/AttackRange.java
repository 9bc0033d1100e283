// Stand-in for Minecraft's attack range component: how far from the eye a hit may land.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record AttackRange(float minRange, float maxRange) {
    public boolean isInRange(LivingEntity entity, Vec3 point) {
        double distance = entity.getEyePosition().distanceTo(point);
        return distance >= minRange && distance <= maxRange;
    }
}
