// Stand-in for Minecraft's attributes the mod reads, with the player's base values.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class Attributes {
    /**
     * Defaults to 1.0, the player's base; Minecraft's attribute defaults to 2.0.
     */
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 1.0);
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = register("block_break_speed", 1.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0);

    private Attributes() {}

    private static Holder<Attribute> register(String id, double value) {
        return new Holder.Reference<>(new Attribute(value), Identifier.withDefaultNamespace(id));
    }
}
