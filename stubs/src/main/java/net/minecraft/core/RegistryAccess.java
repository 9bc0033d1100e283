// Stand-in for Minecraft's registries of a world; here only the enchantments, each key in
// Enchantments registered.
package net.minecraft.core;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryAccess {
    private final Registry<Enchantment> enchantments = new Registry<>("efficiency");

    public RegistryAccess() {
        for (ResourceKey<Enchantment> key : List.of(Enchantments.EFFICIENCY, Enchantments.KNOCKBACK, Enchantments.LUNGE))
            enchantments.registerIfAbsent(key.location(), Enchantment::new);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        // Only the enchantment registry exists here, and any other key throws; Minecraft's world
        // registries hold many more.
        if (!key.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) enchantments;
    }
}
