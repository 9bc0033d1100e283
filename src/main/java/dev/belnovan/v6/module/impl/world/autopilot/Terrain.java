package dev.belnovan.v6.module.impl.world.autopilot;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The world as the router reads it: whether a player fits at a block position, what standing on it
 * is like, and what getting through it costs.
 *
 * <p>Block states come straight out of the chunk, unloaded chunks are never loaded, and each answer
 * is memoised until {@link #forget()}.
 */
final class Terrain {

	/** Cost that refuses a path. */
	static final double NO = 1.0e7;

	/** Extra ticks for aiming at a block before breaking it. */
	private static final double AIM_TICKS = 2.0;

	/** Extra ticks for each falling block above a broken one, waiting for it to land. */
	private static final double FALL_TICKS = 8.0;

	/** How many falling blocks above a broken one are counted. */
	private static final int MAX_FALLING = 8;

	/** Collision height up to which a block still counts as open. */
	private static final double LOW = 0.2;

	final ClientLevel level;
	final LocalPlayer player;
	final Tools tools;

	/** Positions the route must not break. */
	private final LongSet avoid;

	private final int minY;
	private final int maxY;

	/**
	 * One mutable position shared by every lookup below. Each use sets it first, so no caller may
	 * hold on to it across another call.
	 */
	private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

	/** The last chunk read, kept so neighbouring lookups skip the chunk source. */
	private int chunkX = Integer.MIN_VALUE;
	private int chunkZ = Integer.MIN_VALUE;
	private @Nullable LevelChunk chunk;

	/**
	 * 0 is the map's default and means not yet worked out, 1 means blocked, 2 means open.
	 */
	private final Long2ByteOpenHashMap passCache = new Long2ByteOpenHashMap();
	private final Long2DoubleOpenHashMap floorCache = new Long2DoubleOpenHashMap();
	private final Long2DoubleOpenHashMap breakCache = new Long2DoubleOpenHashMap();

	Terrain(ClientLevel level, LocalPlayer player, LongSet avoid) {
		this.level = level;
		this.player = player;
		this.tools = new Tools(player);
		this.avoid = avoid;
		this.minY = level.getMinY();
		this.maxY = level.getMaxY();
		// NaN marks a missing entry, since every computed floor top or cost is a real number.
		this.floorCache.defaultReturnValue(Double.NaN);
		this.breakCache.defaultReturnValue(Double.NaN);
	}

	/** Drops every memoised answer, the last chunk read too. */
	void forget() {
		this.chunkX = Integer.MIN_VALUE;
		this.passCache.clear();
		this.floorCache.clear();
		this.breakCache.clear();
	}

	/** Whether a position can be reasoned about at all, or the route has reached the edge of it. */
	boolean loaded(int x, int z) {
		// Shifting by 4 floors toward negative infinity, so x = -1 lands in chunk -1, where -1 /
		// 16 would give 0.
		return this.chunk(x >> 4, z >> 4) != null;
	}

	private @Nullable LevelChunk chunk(int cx, int cz) {
		if (cx != this.chunkX || cz != this.chunkZ) {
			this.chunkX = cx;
			this.chunkZ = cz;
			// Passing false only looks the chunk up; a chunk that is not loaded yet comes back
			// null and stays unloaded.
			this.chunk = this.level.getChunkSource().getChunk(cx, cz, false);
		}
		return this.chunk;
	}

	/** The block at a position, read straight from the chunk - null below the world or when that chunk is not loaded. */
	@Nullable BlockState state(int x, int y, int z) {
		// Below the world reads like an unloaded chunk, so nothing there is ever passable or
		// floor.
		if (y < this.minY) {
			return null;
		}

		// Above the build limit there is only air.
		if (y > this.maxY) {
			return Blocks.AIR.defaultBlockState();
		}

		LevelChunk c = this.chunk(x >> 4, z >> 4);
		return c == null ? null : c.getBlockState(this.cursor.set(x, y, z));
	}

	@Nullable BlockState state(BlockPos pos) {
		return this.state(pos.getX(), pos.getY(), pos.getZ());
	}

	/** Whether a player's body fits in this block. */
	boolean passable(int x, int y, int z) {
		long key = BlockPos.asLong(x, y, z);
		byte known = this.passCache.get(key);

		// Anything but 0 is a stored answer.
		if (known != 0) {
			return known == 2;
		}

		boolean open = this.passableNow(x, y, z);
		this.passCache.put(key, open ? (byte) 2 : (byte) 1);
		return open;
	}

	private boolean passableNow(int x, int y, int z) {
		BlockState s = this.state(x, y, z);
		if (s == null) {
			return false;
		}

		// Solid blocks, hazards, cobwebs, scaffolding and lava are not an opening.
		if (!s.isAir() && !openState(s, x, y, z)) {
			return false;
		}

		// A fence or wall below reaches up into this block.
		BlockState below = this.state(x, y - 1, z);
		// An unloaded or below-world block cannot reach up, so it does not close this one.
		return below == null || below.isAir() || !tall(below, x, y - 1, z);
	}

	boolean passable(BlockPos pos) {
		return this.passable(pos.getX(), pos.getY(), pos.getZ());
	}

	/**
	 * Whether walking into a block leaves you walking: no hazard, cobweb, scaffolding or lava, and a
	 * collision shape no taller than {@link #LOW}.
	 */
	private boolean openState(BlockState s, int x, int y, int z) {
		if (hurts(s) || s.is(Blocks.COBWEB) || s.is(Blocks.SCAFFOLDING)) {
			return false;
		}

		FluidState fluid = s.getFluidState();

		if (!fluid.isEmpty() && fluid.is(FluidTags.LAVA)) {
			return false;
		}

		VoxelShape shape = s.getCollisionShape(this.level, this.cursor.set(x, y, z));
		// A carpet's 0.0625 high shape still lets the player walk in; a slab's 0.5 does not.
		return shape.isEmpty() || shape.max(Direction.Axis.Y) <= LOW;
	}

	/** Whether a block's collision reaches above its own top, like a fence or wall. */
	private boolean tall(BlockState s, int x, int y, int z) {
		VoxelShape shape = s.getCollisionShape(this.level, this.cursor.set(x, y, z));
		// The small margin absorbs rounding, so a full block at 1.0 is not tall and a fence at 1.5
		// is.
		return !shape.isEmpty() && shape.max(Direction.Axis.Y) > 1.000001;
	}

	/**
	 * How high the top of this block's collision is when a player can stand on it - or a negative
	 * number for ground you cannot walk on.
	 *
	 * <p>A slab is {@code 0.5}, a full block {@code 1}.
	 */
	double floorTop(int x, int y, int z) {
		long key = BlockPos.asLong(x, y, z);
		double known = this.floorCache.get(key);

		if (!Double.isNaN(known)) {
			return known;
		}

		double top = this.floorTopNow(x, y, z);
		this.floorCache.put(key, top);
		return top;
	}

	private double floorTopNow(int x, int y, int z) {
		BlockState s = this.state(x, y, z);

		// Unloaded blocks, air and hazards are no ground.
		if (s == null || s.isAir() || hurtsUnderfoot(s)) {
			return -1.0;
		}

		FluidState fluid = s.getFluidState();

		if (!fluid.isEmpty() && fluid.is(FluidTags.LAVA)) {
			return -1.0;
		}

		VoxelShape shape = s.getCollisionShape(this.level, this.cursor.set(x, y, z));

		if (shape.isEmpty()) {
			return -1.0;
		}

		double top = shape.max(Direction.Axis.Y);

		// Anything lower than a slab or taller than a full block is not floor.
		return top < 0.5 || top > 1.000001 ? -1.0 : top;
	}

	/** How much slower walking on this block is, as a multiplier of a normal step. */
	double slowness(int x, int y, int z) {
		BlockState s = this.state(x, y, z);

		if (s == null) {
			return 1.0;
		}

		// Blocks that slow the player cost more; the speed factor is floored at LOW.
		float factor = s.getBlock().getSpeedFactor();
		// A factor of 0.5 costs 2.0 steps, and a factor of 0.1 is floored to 0.2 and costs 5.0.
		// Factors from 0.99 up count as normal ground.
		return factor < 0.99F ? 1.0 / Math.max((float) LOW, factor) : 1.0;
	}

	boolean water(int x, int y, int z) {
		BlockState s = this.state(x, y, z);
		return s != null && s.getFluidState().is(FluidTags.WATER);
	}

	boolean lava(int x, int y, int z) {
		BlockState s = this.state(x, y, z);
		return s != null && s.getFluidState().is(FluidTags.LAVA);
	}

	/** What clearing this block costs in ticks - nothing when it is already open, {@link #NO} when it cannot be. */
	double breakCost(int x, int y, int z) {
		long key = BlockPos.asLong(x, y, z);
		double known = this.breakCache.get(key);

		if (!Double.isNaN(known)) {
			return known;
		}

		double cost = this.breakCostNow(x, y, z);
		this.breakCache.put(key, cost);
		return cost;
	}

	private double breakCostNow(int x, int y, int z) {
		BlockState s = this.state(x, y, z);

		if (s == null) {
			return NO;
		}

		// Breaking nothing costs 0, which lets the router walk through open blocks at no extra
		// price.
		if (s.isAir() || openState(s, x, y, z)) {
			// Already open, but a tall block below still rules it out.
			BlockState below = this.state(x, y - 1, z);
			return below != null && !below.isAir() && tall(below, x, y - 1, z) ? NO : 0.0;
		}

		double cost = this.cost(s, x, y, z);

		if (cost >= NO) {
			return NO;
		}

		// The falling blocks stacked above will drop into the gap, so each one is paid for as
		// well. With two of them at 3 ticks each, the total is base + 2 × (3 + 8). Only the first
		// MAX_FALLING are counted, and one that cannot be broken refuses the whole column.
		for (int i = 1; i <= MAX_FALLING; i++) {
			BlockState above = this.state(x, y + i, z);

			if (above == null || !(above.getBlock() instanceof FallingBlock)) {
				break;
			}

			double more = this.cost(above, x, y + i, z);

			if (more >= NO) {
				return NO;
			}

			cost += more + FALL_TICKS;
		}

		return cost;
	}

	double breakCost(BlockPos pos) {
		return this.breakCost(pos.getX(), pos.getY(), pos.getZ());
	}

	private double cost(BlockState s, int x, int y, int z) {
		// The block is refused when it is marked to avoid, kept, holding fluid, or next to fluid
		// that would flow into the gap.
		if (this.avoid.contains(BlockPos.asLong(x, y, z)) || keep(s) || !s.getFluidState().isEmpty()
				|| this.fluidNear(x, y, z)) {
			return NO;
		}

		// Nothing to hit, so it cannot be broken.
		if (s.getShape(this.level, this.cursor.set(x, y, z)).isEmpty()) {
			return NO;
		}

		// Tools caches by block state, so every block of one state shares a single estimate.
		double ticks = this.tools.ticks(s, this.level, this.cursor.set(x, y, z));

		if (ticks >= NO) {
			return NO;
		}

		return ticks + AIM_TICKS;
	}

	/** Whether a fluid sits beside or above this block - an unloaded neighbour counts as one. */
	boolean fluidNear(int x, int y, int z) {
		// The block below is not checked.
		return this.fluid(x + 1, y, z)
				|| this.fluid(x - 1, y, z)
				|| this.fluid(x, y + 1, z)
				|| this.fluid(x, y, z + 1)
				|| this.fluid(x, y, z - 1);
	}

	private boolean fluid(int x, int y, int z) {
		BlockState s = this.state(x, y, z);
		// A null from below the world is not fluid. A null from an unloaded chunk is treated as
		// fluid, so breaking next to unseen space is refused.
		return s == null ? y >= this.minY : !s.getFluidState().isEmpty();
	}

	/** Whether the route has been told not to break this position. */
	boolean avoided(BlockPos pos) {
		return this.avoid.contains(pos.asLong());
	}

	/**
	 * Never mine these, whatever the goal says: block entities, doors and gates, fluids, infested
	 * blocks, budding amethyst, fire, portals, powder snow and unbreakable blocks.
	 */
	static boolean keep(BlockState s) {
		Block block = s.getBlock();
		return s.hasBlockEntity()
				|| block instanceof DoorBlock
				|| block instanceof TrapDoorBlock
				|| block instanceof FenceGateBlock
				|| block instanceof LiquidBlock
				|| block instanceof InfestedBlock
				|| block instanceof BuddingAmethystBlock
				|| s.is(BlockTags.FIRE)
				|| s.is(Blocks.NETHER_PORTAL)
				|| s.is(Blocks.END_PORTAL)
				|| s.is(Blocks.END_GATEWAY)
				|| s.is(Blocks.END_PORTAL_FRAME)
				|| s.is(Blocks.REINFORCED_DEEPSLATE)
				|| s.is(Blocks.POWDER_SNOW)
				|| s.is(Blocks.BEDROCK)
				|| s.is(Blocks.BARRIER);
	}

	/** Whether walking into this costs health, traps or teleports the player. */
	static boolean hurts(BlockState s) {
		return s.is(BlockTags.FIRE)
				|| s.is(BlockTags.CAMPFIRES)
				|| s.is(Blocks.SWEET_BERRY_BUSH)
				|| s.is(Blocks.WITHER_ROSE)
				|| s.is(Blocks.CACTUS)
				|| s.is(Blocks.POWDER_SNOW)
				|| s.is(Blocks.NETHER_PORTAL)
				|| s.is(Blocks.END_PORTAL)
				|| s.is(Blocks.END_GATEWAY)
				|| s.is(Blocks.MAGMA_BLOCK)
				|| s.is(Blocks.POINTED_DRIPSTONE);
	}

	/** Whether standing on this hurts or sinks the player. */
	private static boolean hurtsUnderfoot(BlockState s) {
		return s.is(Blocks.MAGMA_BLOCK)
				|| s.is(BlockTags.CAMPFIRES)
				|| s.is(Blocks.CACTUS)
				|| s.is(Blocks.POINTED_DRIPSTONE)
				|| s.is(Blocks.SWEET_BERRY_BUSH)
				|| s.is(Blocks.POWDER_SNOW);
	}

	boolean falls(int x, int y, int z) {
		BlockState s = this.state(x, y, z);
		return s != null && s.getBlock() instanceof FallingBlock;
	}

	/** A falling block with free space under it. */
	boolean aboutToFall(int x, int y, int z) {
		BlockState s = this.state(x, y, z);

		if (s == null || !(s.getBlock() instanceof FallingBlock)) {
			return false;
		}

		BlockState below = this.state(x, y - 1, z);
		// Only a loaded block below is checked; an unloaded one never counts as free.
		return below != null && FallingBlock.isFree(below);
	}
}
