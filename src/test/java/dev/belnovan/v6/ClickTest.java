package dev.belnovan.v6;

import static dev.belnovan.v6.Setup.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.belnovan.v6.module.impl.combat.FastCrystal;
import dev.belnovan.v6.module.impl.combat.FastXp;
import dev.belnovan.v6.module.impl.combat.LungeSwap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Client;

class ClickTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = Game.start();
    }

    @Test
    void lungeSwapLungesWithTheSpearAndSwapsBack() {
        LocalPlayer player = reset(0);
        give(0, Items.DIAMOND_SWORD, 1);
        ItemStack spear = new ItemStack(Items.IRON_SPEAR);
        // The Lunge enchantment is what marks this spear as the one to swap to.
        spear.enchant(player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.LUNGE).orElseThrow(), 2);
        player.getInventory().setItem(3, spear);
        on(LungeSwap.class);
        Client.click(0);
        Client.tick(1);
        // The click is recorded as a slot change followed by a piercing attack, with no plain
        // attack.
        assertEquals(List.of("carried", "piercingAttack"), kinds(), "the click lunged instead of attacking");
        assertEquals(3, actions("piercingAttack").getFirst().slot());
        Client.tick(1);
        // One tick later a second slot change puts the sword's slot 0 back.
        assertEquals(0, player.getInventory().getSelectedSlot(), "back after 50 ms");
        assertEquals(List.of("carried", "piercingAttack", "carried"), kinds());
    }

    @Test
    void fastXpAndFastCrystalCutTheRightClickDelay() {
        LocalPlayer player = reset(-90);
        give(0, Items.EXPERIENCE_BOTTLE, 64);
        // Without either module, 8 held ticks give 2 throws.
        assertEquals(2, uses(), "vanilla: a throw every 4 ticks");
        on(FastXp.class);
        // Eight ticks at one use each, plus a second use on the tick of the click, give 9.
        assertEquals(9, uses(), "one a tick, two on the click's own tick");
        // Each throw uses a bottle, so 64 - 2 - 9 leaves 53.
        assertEquals(64 - 2 - 9, player.getMainHandItem().getCount());
        player.getInventory().setItem(0, new ItemStack(Items.END_CRYSTAL, 64));
        // Holding crystals instead of bottles drops back to the vanilla 2.
        assertEquals(2, uses(), "Fast XP only after a throw");
        on(FastCrystal.class);
        assertEquals(9, uses());
    }

    /** Holds right click for 8 ticks; the uses it made. */
    private static int uses() {
        // Clearing first makes the count cover only this hold and the 4 ticks that follow it.
        mc.gameMode.actions.clear();
        Client.mouseDown(1);
        Client.tick(8);
        Client.mouseUp(1);
        Client.tick(4);
        return actions("useItem").size();
    }

    @Test
    void fastCrystalHidesAHitCrystalUntilTheServerRemovesIt() {
        LocalPlayer player = reset(0);
        EndCrystal crystal = spawn(new EndCrystal(player.level(), 0.5, 64, 3.5), 0.5, 64, 3.5);
        on(FastCrystal.class);
        Client.tick(1);
        // Enabling the module alone, with no click, leads to exactly one attack on the crystal.
        assertEquals(List.of(crystal), actions("attack").stream().map(a -> a.target()).toList(), "auto break");
        assertNull(player.level().getEntity(crystal.getId()), "hidden at once");
        Client.tick(21);
        // No removal from the server within 20 ticks: it came back, and was hit again.
        assertEquals(2, actions("attack").size());
        // This simulates the server's removal packet for the crystal.
        mc.getConnection().handleRemoveEntities(new ClientboundRemoveEntitiesPacket(crystal.getId()));
        Client.tick(25);
        assertNull(player.level().getEntity(crystal.getId()));
        // After the server removes it, 25 more ticks bring no third attack.
        assertEquals(2, actions("attack").size());
    }
}
