// Stand-in for Minecraft's blocks: the ones the stand-in world and the mod use, each with its
// block item unless it has none in the game.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = noItem("air", MapColor.NONE);
    public static final Block CAVE_AIR = noItem("cave_air", MapColor.NONE);
    public static final Block VOID_AIR = noItem("void_air", MapColor.NONE);
    public static final Block STONE = register("stone", MapColor.STONE);
    public static final Block DEEPSLATE = register("deepslate", MapColor.DEEPSLATE);
    public static final Block DIRT = register("dirt", MapColor.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", MapColor.GRASS);
    public static final Block BEDROCK = register("bedrock", MapColor.STONE);
    public static final Block DIAMOND_ORE = register("diamond_ore", MapColor.STONE);
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", MapColor.DEEPSLATE);
    public static final Block IRON_ORE = register("iron_ore", MapColor.STONE);
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", MapColor.DEEPSLATE);
    public static final Block GOLD_ORE = register("gold_ore", MapColor.STONE);
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", MapColor.DEEPSLATE);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", MapColor.COLOR_BLACK);
    public static final Block OAK_PLANKS = register("oak_planks", MapColor.WOOD);

    private Blocks() {}

    private static Block register(String id, MapColor color) {
        Items.register(id, 64);
        return noItem(id, color);
    }

    private static Block noItem(String id, MapColor color) {
        return BuiltInRegistries.BLOCK.registerIfAbsent(Identifier.withDefaultNamespace(id), () -> new Block(color));
    }

    public static void bootstrap() {}
}
