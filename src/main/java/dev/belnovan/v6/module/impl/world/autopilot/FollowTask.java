package dev.belnovan.v6.module.impl.world.autopilot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/// Following a player: walk to them and keep near them.
final class FollowTask implements Task {
    /// Close enough to be within talking distance.
    private static final double NEAR = 2.5;
    /**
     * Matched against players through Context.playerNamed.
     */
    private final String name;
    /// Where the player was when we last set off after them — if they've moved on from there, the
    /// plan is to them of the moment, not wherever they were.
    private @Nullable BlockPos headedFor;

    FollowTask(String name) { this.name = name; }

    @Override public String describe() { return "Following " + name; }

    @Override
    public Step next(Context c) {
        Player target = c.playerNamed(name);
        if (target == null) return new Step.Fail("Can't see " + name + " (they have to be in your world and near enough to show)");
        // Stops within 3 blocks (2.5 × 1.2) but heads for 2.5, so small steps by the target don't
        // restart the walk.
        if (c.player.distanceTo(target) <= NEAR * 1.2) {
            headedFor = null;
            // Close enough: stand still and watch them.
            c.driver.lookAt(c.player, target.getEyePosition());
            return new Step.Wait();
        }
        // Kept so interrupt can tell when the target has moved on.
        headedFor = target.blockPosition();
        return new Step.Go(new Goal.Near(headedFor, NEAR));
    }

    @Override
    public boolean interrupt(Context c) {
        Player target = c.playerNamed(name);
        // Interrupts when the target is gone, or is more than 3 blocks (distSqr 9) from where the
        // walk was headed. While standing near them, only losing sight of the target interrupts.
        return target == null || headedFor != null && target.blockPosition().distSqr(headedFor) > 3 * 3;
    }

    /**
     * Waits instead of failing when the target can't be reached.
     */
    @Override public @Nullable Step unreachable(Context c, Goal goal) { return new Step.Wait(); }
}
