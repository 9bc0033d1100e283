// Stand-in for Minecraft's blocks: the ones the stand-in world and the mod use, each with its
// block item unless it has none in the game.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = noItem("air", AirBlock::new, Properties.of());
    public static final Block CAVE_AIR = noItem("cave_air", AirBlock::new, Properties.of());
    public static final Block VOID_AIR = noItem("void_air", AirBlock::new, Properties.of());
    public static final Block STONE = register("stone", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block DEEPSLATE = register("deepslate", Block::new, stone(MapColor.DEEPSLATE, 3.0F));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().mapColor(MapColor.GRASS).strength(0.6F));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().mapColor(MapColor.STONE).strength(-1.0F));
    public static final Block DIAMOND_ORE = register("diamond_ore", Block::new, stone(MapColor.STONE, 3.0F));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", Block::new, stone(MapColor.DEEPSLATE, 4.5F));
    public static final Block IRON_ORE = register("iron_ore", Block::new, stone(MapColor.STONE, 3.0F));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new, stone(MapColor.DEEPSLATE, 4.5F));
    public static final Block GOLD_ORE = register("gold_ore", Block::new, stone(MapColor.STONE, 3.0F));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", Block::new, stone(MapColor.DEEPSLATE, 4.5F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, stone(MapColor.COLOR_BLACK, 30.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().mapColor(MapColor.WOOD).strength(2.0F));
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(2.5F));
    public static final Block BARREL = register("barrel", BarrelBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(2.5F));
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new, stone(MapColor.STONE, 5.0F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new, stone(MapColor.FIRE, 5.0F));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", AmethystClusterBlock::new, Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F));

    private Blocks() {}

    private static Properties stone(MapColor color, float hardness) {
        return Properties.of().mapColor(color).strength(hardness).requiresCorrectToolForDrops();
    }

    private static Block register(String id, Function<Properties, Block> block, Properties properties) {
        Items.register(id, 64);
        return noItem(id, block, properties);
    }

    private static Block noItem(String id, Function<Properties, Block> block, Properties properties) {
        return BuiltInRegistries.BLOCK.registerIfAbsent(Identifier.withDefaultNamespace(id), () -> block.apply(properties));
    }

    public static void bootstrap() {}
}
