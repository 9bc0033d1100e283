// Stand-in for Minecraft's item, with the data components each of its stacks starts with.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private final int maxStackSize;
    final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** Stand-in: a component every new stack of this item has. */
    public <T> Item component(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    @Override
    public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }
}
