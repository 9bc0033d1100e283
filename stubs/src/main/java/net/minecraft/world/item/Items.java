// Stand-in for Minecraft's items. Block items are made with their blocks, under the same id.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.DeathProtection;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item CHEST = register("chest", 64);
    public static final Item FURNACE = register("furnace", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item AMETHYST_CLUSTER = register("amethyst_cluster", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(1).component(DataComponents.DEATH_PROTECTION, new DeathProtection()));
    public static final Item END_CRYSTAL = register("end_crystal", 64);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64);
    /**
     * Only tool and durability here, while Minecraft's pickaxe also has attack damage and speed
     * modifiers.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(1).component(DataComponents.TOOL, new Tool(6.0F))
            .component(DataComponents.MAX_DAMAGE, 250));
    /**
     * No tool or attribute modifier components here, while Minecraft's sword has both, for cobweb
     * mining and for its attack damage and speed.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1).component(DataComponents.WEAPON, new Weapon())
            .component(DataComponents.MAX_DAMAGE, 1561));
    public static final Item IRON_SPEAR = register("iron_spear", new Item(1).component(DataComponents.PIERCING_WEAPON, new PiercingWeapon())
            .component(DataComponents.MAX_DAMAGE, 250));
    public static final Item OBSIDIAN = register("obsidian", 64);
    public static final Item RESPAWN_ANCHOR = register("respawn_anchor", 64);
    public static final Item GLOWSTONE = register("glowstone", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item DEEPSLATE = register("deepslate", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", 64);
    public static final Item GRAVEL = register("gravel", 64);
    public static final Item NETHERRACK = register("netherrack", 64);
    public static final Item TUFF = register("tuff", 64);
    public static final Item GRANITE = register("granite", 64);
    public static final Item DIORITE = register("diorite", 64);
    public static final Item ANDESITE = register("andesite", 64);
    public static final Item CALCITE = register("calcite", 64);
    public static final Item BLACKSTONE = register("blackstone", 64);
    public static final Item BASALT = register("basalt", 64);
    public static final Item SMOOTH_BASALT = register("smooth_basalt", 64);
    public static final Item END_STONE = register("end_stone", 64);
    public static final Item SAND = register("sand", 64);
    public static final Item RED_SAND = register("red_sand", 64);
    public static final Item SANDSTONE = register("sandstone", 64);
    public static final Item SOUL_SAND = register("soul_sand", 64);
    public static final Item SOUL_SOIL = register("soul_soil", 64);
    public static final Item DRIPSTONE_BLOCK = register("dripstone_block", 64);
    public static final Item FLINT = register("flint", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item RAW_IRON = register("raw_iron", 64);
    public static final Item RAW_COPPER = register("raw_copper", 64);
    public static final Item RAW_GOLD = register("raw_gold", 64);
    public static final Item GOLD_NUGGET = register("gold_nugget", 64);
    public static final Item QUARTZ = register("quartz", 64);
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", 64);
    public static final Item CLAY_BALL = register("clay_ball", 64);

    private Items() {}

    /** The item under the id, made on first use. */
    public static Item register(String id, int maxStackSize) {
        return register(id, new Item(maxStackSize));
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.registerIfAbsent(Identifier.withDefaultNamespace(id), () -> item);
    }

    public static void bootstrap() {}
}
