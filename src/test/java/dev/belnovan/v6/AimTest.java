package dev.belnovan.v6;

import static dev.belnovan.v6.Setup.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.belnovan.v6.module.impl.combat.Aimbot;
import dev.belnovan.v6.module.impl.combat.Triggerbot;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Client;

class AimTest {
    @BeforeAll
    static void start() {
        Game.start();
    }

    @Test
    void aimbotTurnsOntoTheMobInRangeOnly() {
        LocalPlayer player = reset(0);
        // At z 12.5 this zombie is 12 blocks south of the player, well past the range, so any turn
        // in the first two ticks would fail the next assertion.
        Zombie far = spawn(new Zombie(player.level()), 0.5, 64, 12.5);
        // Smoothness 0 lets a single tick finish the turn, so the angles can be checked exactly.
        on(Aimbot.class, "Hostile Mobs", true, "Smoothness", 0);
        Client.tick(2);
        assertEquals(0, player.getYRot(), 1e-4, "12 blocks is out of its 6 block range");
        spawn(new Zombie(player.level()), 1.5, 64, 3.5);
        Client.tick(1);
        // Onto the middle of the near one's box: 1 east and 3 south of the eye, 0.645 below it.
        assertEquals(-18.435, player.getYRot(), 0.01);
        // Pitch is atan(0.645 / sqrt(1 + 9)), about atan(0.204), giving 11.53 degrees down.
        assertEquals(11.53, player.getXRot(), 0.01);
        assertTrue(far.isAlive());
    }

    @Test
    void triggerbotHitsWhatTheCrosshairIsOnOnceCharged() {
        LocalPlayer player = reset(0);
        Zombie zombie = spawn(new Zombie(player.level()), 0.5, 64, 2.5);
        // Restarting the attack strength ticker makes the charge start from empty, so the first
        // three ticks fall short of the threshold.
        player.resetAttackStrengthTicker();
        on(Triggerbot.class, "Hostile Mobs", true, "Random Delay", 0);
        Client.tick(3);
        assertTrue(actions("attack").isEmpty(), "not charged to 92% yet");
        Client.tick(3);
        assertEquals(1, actions("attack").size());
        assertSame(zombie, actions("attack").getFirst().target());
        // Once the zombie is removed, ten more ticks must add no attack.
        player.level().removeEntity(zombie.getId(), Entity.RemovalReason.KILLED);
        Client.tick(10);
        assertEquals(1, actions("attack").size(), "nothing under the crosshair");
    }
}
