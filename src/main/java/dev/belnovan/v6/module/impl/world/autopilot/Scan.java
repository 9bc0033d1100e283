/*
 * Collects positions of blocks matching a predicate within a sphere around center, reading only
 * chunks already loaded on the client and sections that overlap the clamped Y band. Returns at
 * most max of them, nearest first.
 */
package dev.belnovan.v6.module.impl.world.autopilot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

final class Scan {

	private Scan() {
	}

	static List<BlockPos> find(ClientLevel level, BlockPos center, Predicate<BlockState> match, int range, int minY, int maxY, int max) {
		List<BlockPos> found = new ArrayList<>();
		int lowY = Math.max(minY, level.getMinY());
		int highY = Math.min(maxY, level.getMaxY());
		long rangeSq = (long) range * range;
		int cx0 = SectionPos.blockToSectionCoord(center.getX() - range);
		int cx1 = SectionPos.blockToSectionCoord(center.getX() + range);
		int cz0 = SectionPos.blockToSectionCoord(center.getZ() - range);
		int cz1 = SectionPos.blockToSectionCoord(center.getZ() + range);

		for (int cx = cx0; cx <= cx1; cx++) {
			for (int cz = cz0; cz <= cz1; cz++) {
				LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, false);

				if (chunk == null) {
					continue;
				}

				LevelChunkSection[] sections = chunk.getSections();

				for (int i = 0; i < sections.length; i++) {
					LevelChunkSection section = sections[i];
					int sy = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));

					// A section covers 16 blocks starting at sy, so it overlaps the band when sy +
					// 15 ≥ lowY and sy ≤ highY.
					if (section == null || section.hasOnlyAir() || sy + 15 < lowY || sy > highY) {
						continue;
					}

					// Lets sections that cannot contain a match be skipped without testing their
					// 4096 blocks.
					if (!section.maybeHas(match)) {
						continue;
					}

					int bx = cx << 4, bz = cz << 4;

					for (int ly = 0; ly < 16; ly++) {
						int y = sy + ly;

						if (y < lowY || y > highY) {
							continue;
						}

						long dy = y - center.getY();

						for (int lz = 0; lz < 16; lz++) {
							long dz = bz + lz - center.getZ();

							for (int lx = 0; lx < 16; lx++) {
								long dx = bx + lx - center.getX();

								// The squares are computed in longs so a large range cannot
								// overflow. For example, range 32 keeps points with dx²+dy²+dz² ≤
								// 1024.
								if (dx * dx + dy * dy + dz * dz > rangeSq) {
									continue;
								}

								if (match.test(section.getBlockState(lx, ly, lz))) {
									found.add(new BlockPos(bx + lx, y, bz + lz));
								}
							}
						}
					}
				}
			}
		}

		found.sort(Comparator.comparingDouble((BlockPos pos) -> pos.distSqr(center)));

		// Sorting every match before trimming keeps the nearest max. The copy means the result
		// does not share the larger list.
		return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
	}
}
