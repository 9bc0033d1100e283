package dev.belnovan.v6.module.impl.world.autopilot;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Walks or tunnels in a straight line: for a set length, until a block matching the stop predicate
 * comes into range, or forever.
 */
final class TunnelTask implements Task {

	/** Height meaning six blocks above the world's floor. */
	static final int DEEP = -2147483647;

	/** Blocks ahead of the player handed to the router per step. */
	private static final int AHEAD = 12;

	/** Ticks between scans for the stop block. */
	private static final int SCAN_TICKS = 10;

	/** Unreachable reports without progress before giving up. */
	private static final int MAX_BLOCKED = 4;

	private final @Nullable Direction direction;
	private final int turn;
	private final int length;
	private final @Nullable Predicate<BlockState> stop;
	private final String stopName;
	private final int range;
	private final int height;
	private final boolean walk;

	private Direction heading = Direction.NORTH;
	private Goal.@Nullable Line line;

	/** Matches already in range when the tunnel started, which never stop it. */
	private final LongOpenHashSet ignore = new LongOpenHashSet();

	/**
	 * Starts at 0, so the first interrupt check scans at once.
	 */
	private int scanIn;
	private @Nullable BlockPos found;

	/** Unreachable reports since the tunnel last got further. */
	private int blocked;

	/**
	 * The lowest int, so the first unreachable report always counts as progress and resets the
	 * count.
	 */
	private int best = Integer.MIN_VALUE;

	TunnelTask(@Nullable Direction direction, int turn, int length, @Nullable Predicate<BlockState> stop, String stopName, int range, int height, boolean walk) {
		this.direction = direction;
		this.turn = turn;
		this.length = length;
		this.stop = stop;
		this.stopName = stopName;
		this.range = range;
		this.height = height;
		this.walk = walk;
	}

	@Override
	public String describe() {
		String way = this.direction != null ? this.direction.getName() : switch (this.turn) {
			case 1 -> "right";
			case 2 -> "back";
			case 3 -> "left";
			default -> "ahead";
		};

		String verb = this.walk ? "Walking " : "Tunnelling ";

		String until = this.length > 0 ? " for " + this.length + " blocks"
				: this.stop != null ? " until " + this.stopName
				: ", forever";

		if (this.length > 0 && this.stop != null) {
			until += " or until " + this.stopName;
		}

		return verb + way + until;
	}

	@Override
	public Step next(Context c) {
		BlockPos feet = c.feet();

		if (this.line == null) {
			int y = resolve(this.height, c);

			// Integer.MIN_VALUE means no height was asked for. DEEP is one above it so the two
			// never meet. The line is not built until the feet reach the wanted y.
			if (this.height != Integer.MIN_VALUE && feet.getY() != y) {
				return new Step.Go(new Goal.Level(y));
			}

			Direction facing = c.facing();

			// turn counts clockwise quarter turns from the player's facing: 1 is right, 2 back, 3
			// left.
			for (int i = 0; i < this.turn; i++) {
				facing = facing.getClockWise();
			}

			this.heading = this.direction != null ? this.direction : facing;
			// The line is fixed from where the player stood when it was made, and along is
			// measured from there.
			this.line = this.walk ? Goal.Line.walk(feet, this.heading, 0) : Goal.Line.tunnel(feet, this.heading, 0);

			// Matches already in range at the start are not what the tunnel is looking for.
			if (this.stop != null) {
				for (BlockPos pos : Scan.find(c.level, feet, this.stop, this.range, c.level.getMinY(), c.level.getMaxY(), 4096)) {
					this.ignore.add(pos.asLong());
				}
			}
		}

		BlockPos hit = this.look(c);

		if (hit != null) {
			this.found = hit;
			c.pilot.mark(hit);

			BlockState state = c.level.getBlockState(hit);
			String what = state.getBlock().getName().getString();

			String message = "Found " + what + " at " + Context.at(hit) + ", " + Math.round(c.distance(hit)) + " blocks away";
			// Skips repeating the stop name when it is "a structure".
			c.say(message + (this.stopName.equals("a structure") ? "" : " (" + this.stopName + ")"));

			return new Step.Done(message);
		}

		int along = this.line.along(feet.getX(), feet.getZ());

		if (this.length > 0 && along >= this.length) {
			return new Step.Done((this.walk ? "Walked " : "Tunnelled ") + along + " blocks " + this.heading.getName());
		}

		// Goals stay AHEAD blocks in front and never pass the set length.
		int target = along + AHEAD;

		if (this.length > 0) {
			target = Math.min(target, this.length);
		}

		return new Step.Go(this.line.ahead(target));
	}

	@Override
	public boolean interrupt(Context c) {
		// Scans only every SCAN_TICKS calls.
		if (this.stop == null || --this.scanIn > 0) {
			return false;
		}

		this.scanIn = SCAN_TICKS;

		return this.look(c) != null;
	}

	@Override
	public Task.@Nullable Step unreachable(Context c, Goal goal) {
		BlockPos feet = c.feet();
		int along = this.line == null ? 0 : this.line.along(feet.getX(), feet.getZ());

		if (along > this.best) {
			this.best = along;
			this.blocked = 0;
		}

		// Fails on the fifth report in a row without getting further along the line.
		if (++this.blocked > MAX_BLOCKED) {
			return new Step.Fail("Can't get any further " + this.heading.getName() + " (lava, water or bedrock in the way)");
		}

		return null;
	}

	private @Nullable BlockPos look(Context c) {
		if (this.stop == null) {
			return null;
		}

		List<BlockPos> near = Scan.find(c.level, c.feet(), this.stop, this.range, c.level.getMinY(), c.level.getMaxY(), 64);

		for (BlockPos pos : near) {
			// The first match not already in range at the start wins.
			if (!this.ignore.contains(pos.asLong())) {
				return pos;
			}
		}

		return null;
	}

	/** The y a tunnel runs at: {@link #DEEP} becomes six above the world's floor, anything else stands. */
	static int resolve(int height, Context c) {
		return height == DEEP ? c.level.getMinY() + 6 : height;
	}

	@Nullable BlockPos found() {
		return this.found;
	}
}
