// Stand-in for Minecraft's living entity: health and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private final Collection<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }
    public float getMaxHealth() { return 20.0F; }
    public float getAbsorptionAmount() { return 0.0F; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    public Collection<MobEffectInstance> getActiveEffects() { return effects; }
}
