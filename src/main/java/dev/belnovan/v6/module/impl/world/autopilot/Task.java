/*
 * Describes a job for the autopilot. next hands back one Step at a time: go to a goal, break a
 * block, wait, or end with a Done or Fail message. Optional hooks react to broken blocks,
 * interruptions and unreachable goals, and an unreachable goal fails with a message by default.
 */
package dev.belnovan.v6.module.impl.world.autopilot;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

interface Task {

	String describe();

	Step next(Context c);

	default void broken(Context c, BlockPos pos, BlockState was) {
	}

	default boolean interrupt(Context c) {
		return false;
	}

	default @Nullable Step unreachable(Context c, Goal goal) {
		return new Step.Fail("Can't find a way there");
	}

	default @Nullable Predicate<BlockState> wanted() {
		return null;
	}

	sealed interface Step permits Step.Go, Step.Break, Step.Wait, Step.Done, Step.Fail {

		record Go(Goal goal) implements Step {
		}

		record Break(BlockPos pos) implements Step {
		}

		record Wait() implements Step {
		}

		record Done(String message) implements Step {
		}

		record Fail(String message) implements Step {
		}
	}
}
