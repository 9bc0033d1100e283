package dev.belnovan.v6.module.impl.world.autopilot;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * One step of a path, and the blocks that have to be broken for it.
 */
record Move(Kind kind, BlockPos from, BlockPos to, List<BlockPos> breaks) {

    enum Kind { WALK, DIAGONAL, UP, DOWN, FALL, DIG_DOWN }

    static Move of(Kind kind, BlockPos from, BlockPos to) {
        // The block over the target column, at the height we start from.
        BlockPos front = new BlockPos(to.getX(), from.getY(), to.getZ());
        List<BlockPos> breaks = switch (kind) {
            // Both blocks the body fills at the destination.
            case WALK -> List.of(to.above(), to);
            // Diagonals break nothing, so both blocks must already be open.
            case DIAGONAL -> List.of();
            // from.above(2) is the headroom needed above the start to jump.
            case UP -> List.of(from.above(2), to.above(), to);
            case DOWN -> List.of(front.above(), front, to);
            case FALL -> List.of(front.above(), front);
            case DIG_DOWN -> List.of(to);
        };
        return new Move(kind, from, to, breaks);
    }

    /** Does standing here still fit this move. */
    boolean passes(BlockPos feet) {
        // Standing at either end always fits.
        if (feet.equals(from) || feet.equals(to)) return true;
        return switch (kind) {
            case WALK, DIG_DOWN -> false;
            case DIAGONAL -> feet.getY() == from.getY()
                    && (feet.getX() == to.getX() && feet.getZ() == from.getZ()
                    || feet.getX() == from.getX() && feet.getZ() == to.getZ());
            case UP -> feet.equals(from.above()) || feet.equals(to.above());
            // Anywhere on the way down counts.
            case DOWN, FALL -> feet.getX() == to.getX() && feet.getZ() == to.getZ()
                    && feet.getY() <= from.getY() + 1 && feet.getY() >= to.getY();
        };
    }

    /** A level walk, straight or diagonal. */
    boolean flat() { return (kind == Kind.WALK || kind == Kind.DIAGONAL) && from.getY() == to.getY(); }

    /**
     * Always -1, 0 or 1.
     */
    int dx() { return Integer.signum(to.getX() - from.getX()); }
    int dz() { return Integer.signum(to.getZ() - from.getZ()); }
}
