/*
 * Tests the Autopilot module end to end. It mines a diamond ore within reach and picks up the
 * drop, then reads a typed task, walks to a far ore and travels to a coordinate. Each custom
 * sentence is read either into a task or into a refusal shown on screen. The module instance is
 * looked up once and shared by every test, so each test turns it off or lets it finish.
 */
package dev.belnovan.v6;

import static dev.belnovan.v6.Setup.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;
import dev.belnovan.v6.setting.TextSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Client;

class AutopilotTest {
    static Minecraft mc;
    static Autopilot pilot;

    @BeforeAll
    static void start() {
        mc = Game.start();
        pilot = ModuleManager.INSTANCE.get(Autopilot.class);
    }

    /** A pickaxe in hand and a diamond ore standing on the ground. */
    private static LocalPlayer ore(BlockPos at) {
        LocalPlayer player = reset(0);
        give(0, Items.IRON_PICKAXE, 1);
        // Flag 3 is the usual block update flag pair, which notifies neighbours and clients of the
        // new block.
        mc.level.setBlock(at, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        return player;
    }

    /** Plays until the pilot turns itself off. */
    private static void fly(int most) {
        // Steps one tick at a time and stops early as soon as the pilot disables itself, so `most`
        // is only an upper limit in ticks.
        for (int i = 0; i < most && pilot.isEnabled(); i++) play(1);
        assertFalse(pilot.isEnabled(), "still flying");
    }

    @Test
    void minesAnOreInReachAndPicksUpWhatItDrops() {
        LocalPlayer player = ore(new BlockPos(2, 64, 0));
        // With Forever off and Amount 1, the task ends after one diamond, and that ending is what
        // lets `fly` return.
        on(Autopilot.class, "Task", "Mine Diamonds", "Forever", false, "Amount", 1);
        play(3);
        assertTrue(Autopilot.driving());
        fly(200);
        assertTrue(mc.level.getBlockState(new BlockPos(2, 64, 0)).isAir());
        // The drop lands in slot 1 because the pickaxe occupies slot 0.
        assertTrue(player.getInventory().getItem(1).is(Blocks.DIAMOND_ORE.asItem()), "walked over to the drop");
    }

    @Test
    void readsACustomTaskWalksToAFarOreAndComesBack() {
        // At x 7 the ore is beyond reach from the start, so the pilot has to walk before it can
        // mine.
        LocalPlayer player = ore(new BlockPos(7, 64, 0));
        TextSetting custom = (TextSetting) pilot.settings().stream().filter(s -> s.name().equals("Custom Task")).findFirst().orElseThrow();
        custom.set("mine 1 diamond then go to 0 64 0");
        // Submitting is what turns the pilot on; setting the text alone does not.
        custom.submit();
        assertTrue(pilot.isEnabled());
        // The larger budget allows for the walk out and the walk back.
        fly(600);
        assertTrue(mc.level.getBlockState(new BlockPos(7, 64, 0)).isAir(), "walked within reach and mined it");
        assertTrue(player.getInventory().getItem(1).is(Blocks.DIAMOND_ORE.asItem()));
        assertEquals(new BlockPos(0, 64, 0), player.blockPosition(), "then went to 0 64 0");
        assertTrue(Client.frame().strings().contains("Arrived at 0 64 0"), Client.frame().strings()::toString);
    }

    @Test
    void readsEachPartOfACustomTaskIntoATaskAndRefusesWhatItCantRead() {
        reset(0);
        TextSetting custom = (TextSetting) pilot.settings().stream().filter(s -> s.name().equals("Custom Task")).findFirst().orElseThrow();
        // Each row pairs a typed sentence with the line it must show one tick later.
        String[][] sentences = {
                {"mine 10 iron, gold", "Mining 10 Gold Ore and 1 more"},
                {"tunnel north 20", "Tunnelling north for 20 blocks or until a structure"},
                {"go to 5 70", "Going to x 5 z 70"},
                {"mine 2 diamond then dance", "Can't read \"dance\": start with mine, go to, follow or tunnel"},
                {"mine 0 iron", "Can't read \"mine 0 iron\": mine [amount] <block>"},
                {"mine unobtanium", "No block called \"unobtanium\""},
                {"go to north", "Can't read \"go to north\": go to x y z, x z, y <n> or surface"}};
        for (String[] sentence : sentences) {
            custom.set(sentence[0]);
            custom.submit();
            // Only the refusals quote text, so a quote in the expected line means the pilot must
            // stay off; for example, "go to 5 70" has no quote and must turn it on.
            assertEquals(!sentence[1].contains("\""), pilot.isEnabled(), sentence[0]);
            Client.tick(1);
            assertTrue(Client.frame().strings().contains(sentence[1]), Client.frame().strings()::toString);
            // Turned off after each row so the next sentence starts from the same state.
            pilot.setEnabled(false);
        }
    }
}
