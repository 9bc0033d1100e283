// Stand-in for Minecraft's attribute modifiers of an item, each for an equipment slot.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Only an exact slot matches here; in Minecraft an entry's slot group can cover several
        // slots.
        for (Entry entry : modifiers) if (entry.slot() == slot) action.accept(entry.attribute(), entry.modifier());
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {}
}
