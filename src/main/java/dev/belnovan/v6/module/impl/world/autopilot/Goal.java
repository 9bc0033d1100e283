package dev.belnovan.v6.module.impl.world.autopilot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Where the autopilot wants to stand, and how far off a spot is.
 */
interface Goal {

    /** Close enough. */
    boolean reached(int x, int y, int z);

    /** How far off this spot is. */
    double guess(int x, int y, int z);

    /**
     * Extra cost for standing at this spot rather than on the intended one.
     */
    default double stray(int x, int y, int z) {
        // Zero unless a goal overrides it, so only goals that do so pull the path back toward the
        // intended spot.
        return 0;
    }

    record Block(int x, int y, int z) implements Goal {
        Block(BlockPos pos) {
            this(pos.getX(), pos.getY(), pos.getZ());
        }

        @Override
        public boolean reached(int x, int y, int z) {
            return x == this.x && y == this.y && z == this.z;
        }

        @Override
        public double guess(int x, int y, int z) {
            // A worked example: 3 blocks east and 2 up costs 3 straight blocks of flat cost plus 2
            // blocks of climbing.
            return flat(this.x - x, this.z - z) + vertical(this.y - y);
        }
    }

    /** Any depth, same spot. */
    record Column(int x, int z) implements Goal {
        @Override
        public boolean reached(int x, int y, int z) {
            return x == this.x && z == this.z;
        }

        @Override
        public double guess(int x, int y, int z) {
            return flat(this.x - x, this.z - z);
        }
    }

    /** Any spot where the feet are this high. */
    record Level(int y) implements Goal {
        @Override
        public boolean reached(int x, int y, int z) {
            return y == this.y;
        }

        @Override
        public double guess(int x, int y, int z) {
            return vertical(this.y - y);
        }
    }

    /** Within a few blocks of a spot. */
    record Near(int x, int y, int z, double range) implements Goal {
        Near(BlockPos pos, double range) {
            this(pos.getX(), pos.getY(), pos.getZ(), range);
        }

        @Override
        public boolean reached(int x, int y, int z) {
            double dx = x - this.x;
            double dy = y - this.y;
            double dz = z - this.z;
            // Compared squared to avoid a root. The small epsilon keeps a spot at exactly the
            // range counted as reached, such as range 3 at (3, 0, 0).
            return dx * dx + dy * dy + dz * dz <= range * range + 1.0E-6;
        }

        @Override
        public double guess(int x, int y, int z) {
            double d = Math.sqrt(Mth.square(x - this.x)
                    + Mth.square(y - this.y)
                    + Mth.square(z - this.z));
            // Only the distance beyond the range is charged, priced as straight walking. At range
            // 3 and distance 5 that is 2 × 4.63… ≈ 9.27.
            return Math.max(0, d - range) * Pathfinder.WALK;
        }
    }

    /** Whichever of these is closest. */
    record Any(List<Goal> goals) implements Goal {
        @Override
        public boolean reached(int x, int y, int z) {
            for (Goal goal : goals) {
                if (goal.reached(x, y, z)) return true;
            }
            return false;
        }

        @Override
        public double guess(int x, int y, int z) {
            // With an empty list this returns Double.MAX_VALUE, and reached is always false.
            double best = Double.MAX_VALUE;
            for (Goal goal : goals) best = Math.min(best, goal.guess(x, y, z));
            return best;
        }
    }

    /**
     * Any spot from which this block can be touched: up to two blocks below it,
     * or a step beside it at the same height or one below.
     */
    record Touch(int x, int y, int z) implements Goal {
        Touch(BlockPos pos) {
            this(pos.getX(), pos.getY(), pos.getZ());
        }

        @Override
        public boolean reached(int x, int y, int z) {
            int dx = this.x - x;
            int dy = this.y - y;
            int dz = this.z - z;
            // Straight below the block, the feet may be level with it or up to two blocks under
            // it.
            if (dx == 0 && dz == 0) return dy >= 0 && dy <= 2;
            // Beside it means exactly one side step, never a diagonal, with the feet level with
            // the block or one lower.
            return Math.abs(dx) + Math.abs(dz) == 1 && (dy == 0 || dy == 1);
        }

        @Override
        public double guess(int x, int y, int z) {
            int dy = this.y - y;
            // dy counts from the feet to the block. A block 0 or 1 above the feet costs no climb,
            // higher ones charge only the excess over one, and lower ones charge the full drop. A
            // block 4 above gives 3.
            int fromBody = dy > 1 ? dy - 1 : Math.min(dy, 0);
            // One straight block of horizontal distance is free, matching the side step that
            // reached allows.
            return Math.max(0, flat(this.x - x, this.z - z) - Pathfinder.WALK)
                    + vertical(fromBody);
        }
    }

    /**
     * A straight line: anywhere at least <code>ahead</code> blocks along it, no more
     * than <code>side</code> blocks to either side of it, and within
     * <code>height</code> blocks of its starting level.
     */
    record Line(int x0, int y0, int z0, int dx, int dz, int ahead, int side,
            int height) implements Goal {
        /**
         * The penalty per block off centre or off the starting height, charged only by narrow
         * lines.
         */
        private static final double STRAY = 40;

        /** A narrow line for tunnelling. */
        static Line tunnel(BlockPos start, Direction direction, int ahead) {
            return new Line(start.getX(), start.getY(), start.getZ(),
                    direction.getStepX(), direction.getStepZ(), ahead, 1, 1);
        }

        /** A loose line for walking, four blocks off either way, at any height. */
        static Line walk(BlockPos start, Direction direction, int ahead) {
            return new Line(start.getX(), start.getY(), start.getZ(),
                    direction.getStepX(), direction.getStepZ(), ahead, 4, 4096);
        }

        /** The same line, further along. */
        Line ahead(int blocks) {
            return new Line(x0, y0, z0, dx, dz, blocks, side, height);
        }

        /** How far along the line this spot is, in blocks from its start. */
        int along(int x, int z) {
            // Projection onto the heading. Heading east from x0 = 10, a spot at x = 15 is 5 along,
            // and a spot behind the start is negative.
            return (x - x0) * dx + (z - z0) * dz;
        }

        /** How far to the side of the line this spot is, signed. */
        int offset(int x, int z) {
            // Perpendicular distance from the line. The sign tells which side, and only its size
            // is used below.
            return (x - x0) * dz - (z - z0) * dx;
        }

        @Override
        public boolean reached(int x, int y, int z) {
            return along(x, z) >= ahead
                    && Math.abs(offset(x, z)) <= side
                    && Math.abs(y - y0) <= height;
        }

        @Override
        public double stray(int x, int y, int z) {
            // Walk lines (side 4) wander freely. Tunnel lines (side 1) charge 40 per block away
            // from the centre line or the starting level, even inside the allowed band.
            return side > 1 ? 0 : STRAY * (Math.abs(offset(x, z)) + Math.abs(y - y0));
        }

        @Override
        public double guess(int x, int y, int z) {
            int behind = Math.max(0, ahead - along(x, z));
            int off = Math.max(0, Math.abs(offset(x, z)) - side);
            int dy = y0 - y;
            // Only the part beyond the height band counts, with its sign kept so vertical prices
            // up and down differently. With height 1, dy 3 gives 2 and dy -3 gives -2.
            int climb = Math.abs(dy) <= height ? 0
                    : dy - Integer.signum(dy) * height;
            // Behind and off-side go through flat like dx and dz, so being both behind and to the
            // side is priced partly as diagonal.
            return flat(behind, off) + vertical(climb);
        }
    }

    /**
     * The open sky: nothing that blocks motion overhead.
     */
    record Sky(net.minecraft.world.level.Level level) implements Goal {
        private int top(int x, int z) {
            // The heightmap gives the first y above the highest motion-blocking block, so feet at
            // that y or higher are under open sky.
            return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        }

        @Override
        public boolean reached(int x, int y, int z) {
            return top(x, z) <= y;
        }

        @Override
        public double guess(int x, int y, int z) {
            return vertical(Math.max(0, top(x, z) - y));
        }
    }

    static double flat(int dx, int dz) {
        int ax = Math.abs(dx);
        int az = Math.abs(dz);
        // The shorter axis is covered diagonally and the rest straight. For (5, 2) that is 2
        // diagonal steps and 3 straight ones.
        int straight = Math.abs(ax - az);
        int diagonal = Math.min(ax, az);
        return straight * Pathfinder.WALK + diagonal * Pathfinder.DIAGONAL;
    }

    /** Climbing costs a walk per block, coming down three quarters of that. */
    static double vertical(int dy) {
        // Positive dy means the target is above. Going 4 down costs as much as 3 blocks of
        // climbing.
        return dy > 0 ? dy * Pathfinder.WALK : -dy * Pathfinder.WALK * 0.75;
    }
}
