// Stand-in for Minecraft's items. Block items are made with their blocks, under the same id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item CHEST = register("chest", 64);
    public static final Item FURNACE = register("furnace", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item AMETHYST_CLUSTER = register("amethyst_cluster", 64);
    public static final Item WHEAT = register("wheat", 64);

    private Items() {}

    /** The item under the id, made on first use. */
    public static Item register(String id, int maxStackSize) {
        return BuiltInRegistries.ITEM.registerIfAbsent(Identifier.withDefaultNamespace(id), () -> new Item(maxStackSize));
    }

    public static void bootstrap() {}
}
