// Stand-in for Minecraft's living entity: health, effects, equipment and attributes.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private final Collection<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
        blocksBuilding = true;
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }
    /**
     * Fixed at 20 here, while Minecraft reads it from the entity's max health attribute.
     */
    public float getMaxHealth() { return 20.0F; }
    /**
     * Always 0 here, while Minecraft tracks absorption hearts.
     */
    public float getAbsorptionAmount() { return 0.0F; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    public Collection<MobEffectInstance> getActiveEffects() { return effects; }

    public boolean hasEffect(String effect) { return getEffect(effect) != null; }

    public MobEffectInstance getEffect(String effect) {
        for (MobEffectInstance instance : effects) if (instance.getEffect().equals(effect)) return instance;
        return null;
    }

    /** The stand-in's mobs wear and hold nothing. */
    public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }

    /** The attribute's base value; the stand-in applies no modifiers. */
    public double getAttributeValue(Holder<Attribute> attribute) { return attribute.value().getDefaultValue(); }

    /** The stand-in has no items used over time (eating, drawing a bow). */
    public boolean isUsingItem() { return false; }

    /** The stand-in has no elytra. */
    public boolean isFallFlying() { return false; }

    /** The stand-in has no ladders or vines. */
    public boolean onClimbable() { return false; }
}
