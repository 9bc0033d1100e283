// Stand-in for Minecraft's enchantments on an item: each with its level.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>());

    private final Object2IntOpenHashMap<Holder<Enchantment>> levels;

    private ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getInt(enchantment); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return levels.object2IntEntrySet(); }

    /** Stand-in: a copy with the enchantment at the level. */
    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Object2IntOpenHashMap<Holder<Enchantment>> copy = new Object2IntOpenHashMap<>(levels);
        // Zero or negative levels stay in the map here, while Minecraft's builder drops them and
        // caps levels at 255.
        copy.put(enchantment, level);
        return new ItemEnchantments(copy);
    }
}
