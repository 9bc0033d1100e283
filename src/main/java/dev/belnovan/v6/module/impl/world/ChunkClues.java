package dev.belnovan.v6.module.impl.world;

import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.WeightedPressurePlateBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * What a single block state hints about its chunk — pure data, no state.
 * <p>
 * Containers, machinery, redstone, grown blocks and amethyst are the blocks players build or interact
 * with, so they hint at bases, farms and geodes.
 */
final class ChunkClues {

    /** Kinds of clue a block can give, with their display labels. */
    enum Clue {
        CONTAINER("Containers"),
        MACHINERY("Machinery"),
        REDSTONE("Redstone"),
        GEODE("Geodes"),
        GROWTH("Growth");

        /**
         * Text shown for this clue in the chart.
         */
        final String label;

        Clue(String label) { this.label = label; }
    }

    /** Amethyst growth stage, when that's what the state is. */
    enum Amethyst { BUD, CLUSTER }

    /**
     * Static helpers only, so no instances.
     */
    private ChunkClues() {}

    /** The clue this state carries, or {@code null} when it carries none we chart. */
    static @Nullable Clue classify(BlockState state) {
        Block block = state.getBlock();
        // Checks run in this order and the first match wins, so a block fitting two groups is
        // filed under the earlier one.
        if (block instanceof AbstractChestBlock || block instanceof BarrelBlock
                || block instanceof ShulkerBoxBlock) {
            return Clue.CONTAINER;
        }
        if (block instanceof AbstractFurnaceBlock || block instanceof BrewingStandBlock
                || block instanceof HopperBlock || block instanceof DispenserBlock
                || block instanceof CrafterBlock || block instanceof CraftingTableBlock
                || block instanceof AnvilBlock || block instanceof EnchantingTableBlock
                || block instanceof GrindstoneBlock || block instanceof StonecutterBlock
                || block instanceof LoomBlock || block instanceof LecternBlock
                || block instanceof BeaconBlock || block instanceof JukeboxBlock) {
            return Clue.MACHINERY;
        }
        if (block instanceof RedStoneWireBlock || block instanceof RepeaterBlock
                || block instanceof ComparatorBlock || block instanceof ObserverBlock
                || block instanceof PistonBaseBlock || block instanceof RedstoneTorchBlock
                || block instanceof RedstoneLampBlock || block instanceof LeverBlock
                || block instanceof ButtonBlock || block instanceof PressurePlateBlock
                || block instanceof WeightedPressurePlateBlock || block instanceof TripWireHookBlock
                || block instanceof TargetBlock
                || block instanceof DaylightDetectorBlock
                || block instanceof NoteBlock
                || block == Blocks.REDSTONE_BLOCK) {
            return Clue.REDSTONE;
        }
        // Growth is checked last. classify never returns GEODE; that clue comes from amethyst
        // counts through geodeCells.
        if (isGrown(state, block)) return Clue.GROWTH;
        return null;
    }

    /** "Someone has been farming here" — farmland, attached stems and fully grown crops. */
    private static boolean isGrown(BlockState state, Block block) {
        if (block instanceof FarmlandBlock || block instanceof AttachedStemBlock) {
            return true; // attached stems only exist once a melon/pumpkin grew
        }
        if (block instanceof CropBlock crop) return crop.isMaxAge(state);
        // Nether wart's age runs 0 to 3, so 3 is the ripe stage.
        if (block instanceof NetherWartBlock) return state.getValue(NetherWartBlock.AGE) >= 3;
        // Sweet berry bushes are ripe at their top age, 3.
        if (block instanceof SweetBerryBushBlock) return state.getValue(SweetBerryBushBlock.AGE) >= 3;
        // Cocoa tops out at age 2.
        if (block instanceof CocoaBlock) return state.getValue(CocoaBlock.AGE) >= 2;
        return false;
    }

    /** Amethyst presence, kept separately from the clue grid — geodes are where it comes from. */
    static @Nullable Amethyst amethyst(BlockState state) {
        if (!(state.getBlock() instanceof AmethystClusterBlock)) return null;
        // Small, medium and large buds share this block class; only the full cluster counts as
        // CLUSTER.
        return state.is(Blocks.AMETHYST_CLUSTER) ? Amethyst.CLUSTER : Amethyst.BUD;
    }

    /** Whether the state needs tracking at all: any chart clue, or amethyst. */
    static boolean interesting(BlockState state) {
        // Amethyst is included even though classify returns null for it, so its counts are still
        // collected.
        return classify(state) != null
                || state.getBlock() instanceof AmethystClusterBlock;
    }

    /**
     * How many cells read as geode: the clusters left after discounting the share of all amethyst
     * (clusters and buds) expected to be clusters naturally.
     *
     * @param clusters the cluster count
     * @param buds     the bud count
     * @return the cell count, 0 when there are no more clusters than the natural baseline
     */
    static int geodeCells(int clusters, int buds) {
        // Example: 10 clusters and 5 buds expect 6 clusters, giving 4 cells. 2 clusters and 10
        // buds expect 4.8, and the negative result is floored at 0.
        double expected = AMETHYST_CLUSTER_SHARE * (clusters + buds);
        return (int) Math.max(0, Math.round(clusters - expected));
    }

    /**
     * The share of all amethyst assumed to be full clusters without counting as geode evidence.
     */
    private static final double AMETHYST_CLUSTER_SHARE = 0.4;
}
