/*
 * Searches block positions for a route to a goal with weighted A*. Open nodes sit in a binary
 * min-heap keyed on f = g + 2.5·h, and each position has one Node in a map keyed by its packed
 * long. Expanding a node tries level walks, one-block drops, longer falls, jumps up, diagonals and
 * digging down, pricing each through terrain queries. The constructor seeds the start, then step
 * is called repeatedly with a time budget until it returns true; only then do complete, path and
 * end hold the result. If the goal is never reached, the path leads to the node with the lowest h
 * + g/4.
 */
package dev.belnovan.v6.module.impl.world.autopilot;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

final class Pathfinder {

	static final double WALK = 4.63284688441047;
	static final double DIAGONAL = WALK * Math.sqrt(2.0);
	private static final double JUMP = 3.0;
	private static final double FALL_BASE = 2.5;
	private static final double FALL_PER_BLOCK = 2.1;
	private static final double WATER = 2.0;
	private static final double WEIGHT = 2.5;

	static final int MAX_FALL = 3;
	private static final int MAX_WATER_FALL = 16;
	private static final int MAX_NODES = 30_000;
	/**
	 * Partial-end score is h + g/4. For example, h = 10 and g = 40 give 20, and h = 15 and g = 8
	 * give 17, which is lower, so the second node wins.
	 */
	private static final double PARTIAL =  4.0;
	private static final int[][] SIDES = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
	private static final int[][] CORNERS = {{1, -1}, {1, 1}, {-1, 1}, {-1, -1}};

	private final Terrain terrain;
	final Goal goal;
	private final Long2ObjectOpenHashMap<Node> nodes = new Long2ObjectOpenHashMap<>();
	private final Heap open = new Heap();
	private final Node start;
	private @Nullable Node best;
	private double bestScore = Double.MAX_VALUE;
	private boolean finished;
	private boolean complete;
	private List<Move> path = List.of();

	Pathfinder(Terrain terrain, BlockPos from, Goal goal) {
		this.terrain = terrain;
		this.goal = goal;
		this.start = node(from.getX(), from.getY(), from.getZ());
		this.start.g = 0.0;
		this.start.f = WEIGHT * start.h;
		open.add(start);
	}

	/**
	 * Runs the search for about nanos nanoseconds, reading the clock once every 64 polls, so a
	 * slice can overrun slightly. Returns false when time ran out with work left, and true once
	 * finished, after which later calls return true at once. When the heap empties or the map
	 * passes 30,000 nodes, it ends with the best partial node, but only if its h is below the
	 * start's; otherwise the path stays empty.
	 */
	boolean step(long nanos) {
		if (finished) {
			return true;
		}

		long end = System.nanoTime() + nanos;
		int n = 0;

		while (open.size > 0) {
			if ((++n & 63) == 0 && System.nanoTime() > end) {
				return false;
			}

			Node node = open.poll();
			node.closed = true;

			if (goal.reached(node.x, node.y, node.z)) {
				finish(node, true);
				return true;
			}

			if (node != start) {
				double score = node.h + node.g / PARTIAL;

				if (score < bestScore) {
					bestScore = score;
					best = node;
				}
			}

			if (nodes.size() > MAX_NODES) {
				break;
			}

			expand(node);
		}

		finish(best != null && best.h < start.h ? best : null, false);

		return true;
	}

	boolean complete() {
		return complete;
	}

	List<Move> path() {
		return path;
	}

	BlockPos from() {
		return new BlockPos(start.x, start.y, start.z);
	}

	BlockPos end() {
		return path.isEmpty() ? new BlockPos(start.x, start.y, start.z) : path.getLast().to();
	}

	boolean startReached() {
		return goal.reached(start.x, start.y, start.z);
	}

	int searched() {
		return nodes.size();
	}

	/**
	 * Follows parent links back from end to the start, whose parent is null, then reverses them.
	 * Each node becomes a Move from its parent's position to its own, typed by the kind that last
	 * improved it. A null end leaves path as the empty list.
	 */
	private void finish(@Nullable Node end, boolean reached) {
		finished = true;
		complete = reached;

		if (end == null) {
			return;
		}

		List<Node> chain = new ArrayList<>();

		for (Node n = end; n.parent != null; n = n.parent) {
			chain.add(n);
		}

		Collections.reverse(chain);

		List<Move> moves = new ArrayList<>(chain.size());

		for (Node n : chain) {
			moves.add(Move.of(n.kind, new BlockPos(n.parent.x, n.parent.y, n.parent.z), new BlockPos(n.x, n.y, n.z)));
		}

		path = moves;
	}

	/**
	 * Every candidate cost adds the break costs of the blocks in the way, and any total at or
	 * above Terrain.NO is dropped in relax. Each side tries four moves: a level walk, which needs
	 * a floor below the target and no water at head height; a one-block drop with the block under
	 * the target broken; a longer fall when that block is already clear; and a jump up onto a
	 * solid target foot block.
	 */
	private void expand(Node n) {
		int x = n.x, y = n.y, z = n.z;
		Terrain t = terrain;
		boolean wet = t.water(x, y, z);
		double srcTop = t.floorTop(x, y - 1, z);

		for (int[] side : SIDES) {
			int nx = x + side[0], nz = z + side[1];

			if (!t.loaded(nx, nz)) {
				continue;
			}

			double head = t.breakCost(nx, y + 1, nz);

			if (head >= Terrain.NO) {
				continue;
			}

			double feet = t.breakCost(nx, y, nz);

			if (feet < Terrain.NO) {
				double top = t.floorTop(nx, y - 1, nz);

				if (top >= 0.0 && !t.water(nx, y + 1, nz)) {
					double cost = WALK * t.slowness(nx, y - 1, nz) * ((wet || t.water(nx, y, nz)) ? WATER : 1.0);
					relax(n, nx, y, nz, cost + head + feet, Move.Kind.WALK);
				}

				double land = t.breakCost(nx, y - 1, nz);

				if (land < Terrain.NO && t.floorTop(nx, y - 2, nz) >= 0.0 && !t.water(nx, y, nz)) {
					relax(n, nx, y - 1, nz, WALK + FALL_BASE + FALL_PER_BLOCK + head + feet + land, Move.Kind.DOWN);
				}

				if (land == 0.0 && t.passable(nx, y - 2, nz)) {
					fall(n, nx, nz, head + feet);
				}
			}

			double stepTop = t.floorTop(nx, y, nz);

			if (stepTop >= 0.0 && feet > 0.0) {
				// Height to climb from the source floor to the target block's top, taking 1.0 when
				// the source has no floor. With tops of 1.0 under both, rise is 1.0 and the jump
				// is allowed. With 0.5 under the source, it is 1.5 and the jump is rejected.
				double rise = 1.0 + stepTop - (srcTop >= 0.0 ? srcTop : 1.0);
				// Clearing the block two above the source is refused when the block above it
				// falls.
				double over = t.falls(x, y + 3, z) && !t.passable(x, y + 2, z) ? Terrain.NO : t.breakCost(x, y + 2, z);
				double headUp = t.breakCost(nx, y + 2, nz);

				if (rise <= 1.2 && over < Terrain.NO && headUp < Terrain.NO && !t.water(nx, y + 2, nz)) {
					relax(n, nx, y + 1, nz, WALK + JUMP + over + head + headUp, Move.Kind.UP);
				}
			}
		}

		// Diagonals break nothing and need both side columns clear at feet and head, so no corner
		// is cut. They cost WALK·√2, scaled the same way as walks.
		for (int[] corner : CORNERS) {
			int nx = x + corner[0], nz = z + corner[1];

			if (!t.loaded(nx, nz) || !t.loaded(nx, z) || !t.loaded(x, nz)) {
				continue;
			}

			if (!t.passable(nx, y, nz) || !t.passable(nx, y + 1, nz) || t.water(nx, y + 1, nz)
					|| t.floorTop(nx, y - 1, nz) < 0.0) {
				continue;
			}

			if (!t.passable(nx, y, z) || !t.passable(nx, y + 1, z) || !t.passable(x, y, nz) || !t.passable(x, y + 1, nz)) {
				continue;
			}

			double cost = DIAGONAL * t.slowness(nx, y - 1, nz) * ((wet || t.water(nx, y, nz)) ? WATER : 1.0);
			relax(n, nx, y, nz, cost, Move.Kind.DIAGONAL);
		}

		// Digging straight down needs a positive, finite break cost under the node and a floor
		// below that block.
		double under = t.breakCost(x, y - 1, z);

		if (under > 0.0 && under < Terrain.NO && t.floorTop(x, y - 2, z) >= 0.0) {
			relax(n, x, y - 1, z, under + FALL_BASE + FALL_PER_BLOCK, Move.Kind.DIG_DOWN);
		}
	}

	/**
	 * Looks down from two below the node for the first block with a floor under it, at most 16
	 * blocks deep. A block that is not passable before any floor ends the search with no move.
	 * Landings deeper than 3 are kept only in water, and never with water just above them. For
	 * example, a 3-block fall costs 4.63 + 2.5 + 6.3 ≈ 13.43 plus clear.
	 */
	private void fall(Node n, int nx, int nz, double clear) {
		Terrain t = terrain;

		for (int k = 2; k <= MAX_WATER_FALL; k++) {
			int ly = n.y - k;

			if (!t.passable(nx, ly, nz)) {
				return;
			}

			if (t.floorTop(nx, ly - 1, nz) >= 0.0) {
				boolean water = t.water(nx, ly, nz);

				if ((k <= MAX_FALL || water) && !t.water(nx, ly + 1, nz)) {
					relax(n, nx, ly, nz, WALK + FALL_BASE + FALL_PER_BLOCK * k + clear, Move.Kind.FALL);
				}

				return;
			}
		}
	}

	/**
	 * The goal's stray term is added to g. The new g must beat the stored one by more than 1e-9.
	 * The node is then re-parented and either sifted up if it is still in the heap, or reopened
	 * even if it was closed.
	 */
	private void relax(Node from, int x, int y, int z, double cost, Move.Kind kind) {
		if (cost >= Terrain.NO) {
			return;
		}

		double g = from.g + cost + goal.stray(x, y, z);
		Node n = node(x, y, z);

		if (g >= n.g - 1.0e-9) {
			return;
		}

		n.g = g;
		n.parent = from;
		n.kind = kind;
		n.f = g + WEIGHT * n.h;

		if (n.index >= 0) {
			open.up(n);
		} else {
			n.closed = false;
			open.add(n);
		}
	}

	/**
	 * Returns the single Node for a position, creating it with h from goal.guess the first time it
	 * is seen.
	 */
	private Node node(int x, int y, int z) {
		long key = BlockPos.asLong(x, y, z);
		Node n = nodes.get(key);

		if (n == null) {
			n = new Node(x, y, z);
			n.h = goal.guess(x, y, z);
			nodes.put(key, n);
		}

		return n;
	}

	private static final class Node {

		final int x;
		final int y;
		final int z;
		/**
		 * MAX_VALUE makes the first relax of a node always succeed.
		 */
		double g = Double.MAX_VALUE;
		double h;
		double f;
		@Nullable Node parent;
		Move.Kind kind = Move.Kind.WALK;
		/**
		 * Slot in the heap array, or -1 when the node is not in the heap; add, poll and the sift
		 * loops keep it in step.
		 */
		int index = -1;
		boolean closed;

		Node(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/**
	 * Binary min-heap on f in an array that doubles when full; stored slots let relax sift a node
	 * up after its g drops.
	 */
	private static final class Heap {

		private Node[] items = new Node[1 << 10];
		int size;

		void add(Node n) {
			if (size == items.length) {
				items = Arrays.copyOf(items, size * 2);
			}

			items[size] = n;
			n.index = size;
			size++;
			up(n);
		}

		/**
		 * Expects size > 0, which step checks before every call.
		 */
		Node poll() {
			Node top = items[0];
			size--;

			Node last = items[size];
			items[size] = null;
			top.index = -1;

			if (size > 0) {
				items[0] = last;
				last.index = 0;
				down(last);
			}

			return top;
		}

		void up(Node n) {
			int i = n.index;

			while (i > 0) {
				int parent = (i - 1) >>> 1;
				Node p = items[parent];

				if (p.f <= n.f) {
					break;
				}

				items[i] = p;
				p.index = i;
				i = parent;
			}

			items[i] = n;
			n.index = i;
		}

		private void down(Node n) {
			int i = n.index;

			while (true) {
				int child = i * 2 + 1;

				if (child >= size) {
					break;
				}

				// Moving the smaller child up keeps each parent's f no greater than either
				// child's.
				if (child + 1 < size && items[child + 1].f < items[child].f) {
					child++;
				}

				Node c = items[child];

				if (c.f >= n.f) {
					break;
				}

				items[i] = c;
				c.index = i;
				i = child;
			}

			items[i] = n;
			n.index = i;
		}
	}
}
