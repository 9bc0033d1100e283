/*
 * Tests key handling and the D-Tap combo. A bound key toggles its module and shows a toast, but
 * not while F3 is held. D-Tap must hit a mob with the knockback sword, place a crystal, break it,
 * and return to the slot that was selected before. Game starts once for the class, and each test
 * resets the player first.
 */
package dev.belnovan.v6;

import static dev.belnovan.v6.Setup.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.combat.DTap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode.Action;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Client;

class DTapTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = Game.start();
    }

    @Test
    void aBoundKeyTogglesItsModuleWithAToast() {
        reset(0);
        DTap dTap = ModuleManager.INSTANCE.get(DTap.class);
        Client.tap(GLFW.GLFW_KEY_K);
        Client.tick(1);
        // A plain tap of K turns D-Tap on, and the next frame's toast names the module and its new
        // state.
        assertTrue(dTap.isEnabled(), "D-Tap's own key is K");
        List<String> drawn = Client.frame().strings();
        assertTrue(drawn.contains("D-Tap") && drawn.contains("ON"), drawn::toString);
        Client.press(GLFW.GLFW_KEY_F3);
        Client.tap(GLFW.GLFW_KEY_K);
        // F3 is held across the tap, so K arrives as part of an F3 combination.
        Client.release(GLFW.GLFW_KEY_F3);
        assertTrue(dTap.isEnabled(), "F3 combinations are not hotkeys");
        // A plain tap again turns it back off.
        Client.tap(GLFW.GLFW_KEY_K);
        assertFalse(dTap.isEnabled());
    }

    @Test
    void dTapHitsThenBlowsACrystalOnItsKey() {
        LocalPlayer player = reset(0);
        Zombie zombie = spawn(new Zombie(player.level()), 0.5, 64, 2.5);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.KNOCKBACK).orElseThrow(), 1);
        player.getInventory().setItem(0, sword);
        give(1, Items.OBSIDIAN, 64);
        give(2, Items.END_CRYSTAL, 64);
        // Selecting empty slot 4 shows that D-Tap finds the sword, obsidian and crystals in their
        // own slots and then returns to 4.
        player.getInventory().setSelectedSlot(4);
        // Only hostile mobs are targeted, Look Time 0 drops the wait to aim, and one crystal is
        // used.
        on(DTap.class, "Players", false, "Hostile Mobs", true, "Look Time", 0, "Crystals", 1);
        // Left Alt starts the combo, and ten played ticks leave time for all of its steps.
        Client.tap(GLFW.GLFW_KEY_LEFT_ALT);
        play(10);
        List<Action> attacks = actions("attack");
        assertSame(zombie, attacks.getFirst().target());
        // The first hit comes from slot 0, the knockback sword.
        assertEquals(0, attacks.getFirst().slot(), "with the knockback sword");
        assertTrue(actions("useItemOn").stream().anyMatch(a -> a.item() == Items.END_CRYSTAL && a.slot() == 2));
        // Exactly two attacks occur, the zombie and then the placed crystal.
        assertEquals(2, attacks.size());
        assertInstanceOf(EndCrystal.class, attacks.get(1).target());
        assertTrue(((EndCrystal) attacks.get(1).target()).isRemoved(), "broken");
        assertEquals(4, player.getInventory().getSelectedSlot());
        // Once the combo ends, D-Tap must no longer report itself busy.
        assertFalse(DTap.busy());
    }
}
