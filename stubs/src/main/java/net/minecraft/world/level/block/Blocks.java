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
    public static final Block OBSIDIAN = register("obsidian", Block::new, stone(MapColor.COLOR_BLACK, 50.0F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, stone(MapColor.COLOR_BLACK, 50.0F));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", RespawnAnchorBlock::new, stone(MapColor.COLOR_BLACK, 50.0F));
    /**
     * Map colour NONE here and for magma, amethyst, nether bricks, purpur and end stone bricks,
     * where Minecraft gives each a colour, SAND for glowstone.
     */
    public static final Block GLOWSTONE = register("glowstone", Block::new, Properties.of().mapColor(MapColor.NONE).strength(0.3F));
    public static final Block BARRIER = register("barrier", Block::new, Properties.of().strength(-1.0F));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Block::new, Properties.of().mapColor(MapColor.DEEPSLATE).strength(55.0F));
    /**
     * A plain Block here, like the end portal, end gateway and portal frame below, though
     * Minecraft gives each its own class.
     */
    public static final Block NETHER_PORTAL = noItem("nether_portal", Block::new, Properties.of().noCollision().strength(-1.0F));
    public static final Block END_PORTAL = noItem("end_portal", Block::new, Properties.of().noCollision().strength(-1.0F));
    public static final Block END_GATEWAY = noItem("end_gateway", Block::new, Properties.of().noCollision().strength(-1.0F));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", Block::new, Properties.of().strength(-1.0F));
    /**
     * Plain Blocks from here down to rail, while Minecraft gives each its own class for its
     * movement, damage or placement rules.
     */
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().noCollision().strength(0.25F));
    /**
     * Lacks requiresCorrectToolForDrops, which Minecraft's cobweb sets.
     */
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of().noCollision().strength(4.0F));
    public static final Block SCAFFOLDING = register("scaffolding", Block::new, Properties.of().noCollision());
    public static final Block SWEET_BERRY_BUSH = noItem("sweet_berry_bush", SweetBerryBushBlock::new, Properties.of().noCollision());
    public static final Block WITHER_ROSE = register("wither_rose", Block::new, Properties.of().noCollision());
    public static final Block CACTUS = register("cactus", Block::new, Properties.of().strength(0.4F));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, stone(MapColor.NONE, 0.5F));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", Block::new, Properties.of().strength(1.5F));
    public static final Block RAIL = register("rail", Block::new, Properties.of().noCollision().strength(0.7F));
    public static final Block TRIAL_SPAWNER = register("trial_spawner", TrialSpawnerBlock::new, stone(MapColor.STONE, 50.0F));
    public static final Block VAULT = register("vault", VaultBlock::new, stone(MapColor.STONE, 50.0F));
    /**
     * A plain ChestBlock here, while Minecraft uses TrappedChestBlock, a ChestBlock subclass that
     * also gives a redstone signal.
     */
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(2.5F));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, stone(MapColor.STONE, 2.0F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, stone(MapColor.DEEPSLATE, 3.5F));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Block::new, stone(MapColor.DEEPSLATE, 3.5F));
    public static final Block TUFF_BRICKS = register("tuff_bricks", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block POLISHED_TUFF = register("polished_tuff", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block CHISELED_TUFF = register("chiseled_tuff", Block::new, stone(MapColor.STONE, 1.5F));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, stone(MapColor.NONE, 1.5F));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", BuddingAmethystBlock::new, Properties.of().strength(1.5F));
    public static final Block NETHER_BRICKS = register("nether_bricks", Block::new, stone(MapColor.NONE, 2.0F));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Block::new, stone(MapColor.COLOR_BLACK, 1.5F));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", Block::new, stone(MapColor.COLOR_BLACK, 1.5F));
    public static final Block PURPUR_BLOCK = register("purpur_block", Block::new, stone(MapColor.NONE, 1.5F));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", Block::new, stone(MapColor.NONE, 3.0F));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", Block::new, stone(MapColor.DIAMOND, 1.5F));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", Block::new, stone(MapColor.DIAMOND, 1.5F));
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, Properties.of().strength(0.3F));
    /**
     * Plain Blocks here, while Minecraft's suspicious sand and gravel are brushable block-entity
     * blocks that fall like sand.
     */
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", Block::new, Properties.of().mapColor(MapColor.NONE).strength(0.25F));
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", Block::new, Properties.of().strength(0.25F));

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
