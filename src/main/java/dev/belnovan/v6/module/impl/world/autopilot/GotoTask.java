/*
 * Moves the player to a goal that the given function picks from the context on the first call to
 * next and then keeps; each step ends the task once the feet satisfy that goal, and repeated
 * unreachable reports make it fail.
 */
package dev.belnovan.v6.module.impl.world.autopilot;

import java.util.function.Function;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * Get somewhere. The goal is worked out on the first step.
 */
final class GotoTask implements Task {

    private final Function<Context, Goal> where;
    private final String name;
    private @Nullable Goal goal;
    private int lost;

    GotoTask(Function<Context, Goal> where, String name) {
        this.where = where;
        this.name = name;
    }

    @Override public String describe() { return "Going to " + name; }

    @Override
    public Step next(Context c) {
        // The goal is resolved only once, so later changes in the context do not move it.
        if (goal == null) goal = where.apply(c);
        BlockPos feet = c.feet();
        if (goal.reached(feet.getX(), feet.getY(), feet.getZ())) {
            return new Step.Done("Arrived at " + name);
        }
        return new Step.Go(goal);
    }

    @Override
    public @Nullable Step unreachable(Context c, Goal goal) {
        // Pre-increment: the first three reports return null, and the fourth or any later one
        // returns Fail.
        return ++lost > 3 ? new Step.Fail("Can't find a way to " + name) : null;
    }
}
