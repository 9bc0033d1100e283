/*
 * Drives AutoTotem and AutoAnchor on a started client with every delay and random setting at 0, so
 * each job finishes within a tick or two. It then checks the world, the inventory and the actions
 * recorded since reset. One client is started for the class, and each test resets it first.
 */
package dev.belnovan.v6;

import static dev.belnovan.v6.Setup.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.belnovan.v6.module.impl.combat.AutoAnchor;
import dev.belnovan.v6.module.impl.combat.AutoTotem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode.Action;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Client;

class TotemAnchorTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = Game.start();
    }

    @Test
    void autoTotemSwapsATotemIntoTheOffhandAfterAPop() {
        LocalPlayer player = reset(0);
        give(20, Items.TOTEM_OF_UNDYING, 1);
        // With Refill on After Pop, nothing moves until a pop arrives, which the two ticks below
        // confirm.
        on(AutoTotem.class, "Refill", "After Pop", "Open Delay", 0, "Move Time", 0, "Swap Delay", 0, "Close Delay", 0, "Random", 0);
        Client.tick(2);
        assertTrue(player.getOffhandItem().isEmpty(), "only a pop arms it");
        // This entity event for the player is the pop that arms the refill.
        mc.getConnection().handleEntityEvent(new ClientboundEntityEventPacket(player, (byte) 35));
        Client.tick(1);
        assertTrue(player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        assertTrue(player.getInventory().getItem(20).isEmpty());
        // A single swap click into slot 40 is the only action; the opening and closing of the
        // inventory record none.
        assertEquals(List.of("click SWAP 40"), kinds());
        assertNull(mc.gui.screen(), "the inventory it opened is closed again");
        // The cursor went to the slot's middle: column 2, row 1 of the panel at 232, 97 (x2 pixels a GUI unit).
        assertEquals((232 + 44 + 8) * 2, mc.mouseHandler.xpos(), 1e-9);
        assertEquals((97 + 102 + 8) * 2, mc.mouseHandler.ypos(), 1e-9);
    }

    @Test
    void autoAnchorChargesShieldsAndBlowsUpAPlacedAnchor() {
        // Pitch 40 faces down and south, toward the ground the anchor is placed on.
        LocalPlayer player = reset(40);
        give(0, Items.RESPAWN_ANCHOR, 4);
        give(1, Items.GLOWSTONE, 8);
        on(AutoAnchor.class, "Charge Delay", 0, "Shield Delay", 0, "Explode Delay", 0, "Look Time", 0, "Random", 0);
        // A right click starts the sequence, and with zero delays one tick completes it.
        Client.click(1);
        Client.tick(1);
        BlockPos anchor = new BlockPos(0, 64, 2);
        List<Action> uses = actions("useItemOn");
        assertEquals(List.of(Items.RESPAWN_ANCHOR, Items.GLOWSTONE, Items.GLOWSTONE, Items.RESPAWN_ANCHOR), uses.stream().map(Action::item).toList());
        // Traced: the anchor goes on top of (0,63,2) into (0,64,2), then two glowstone clicks
        // charge it. The shield is placed on top of (0,63,1), between the player at z 0.5 and the
        // anchor. Then the anchor is used again to explode it.
        assertEquals(List.of(new BlockPos(0, 63, 2), anchor, new BlockPos(0, 63, 1), anchor), uses.stream().map(Action::target).toList());
        assertTrue(mc.level.getBlockState(anchor).isAir(), "charged, then blown up");
        assertTrue(mc.level.getBlockState(new BlockPos(0, 64, 1)).is(Blocks.GLOWSTONE), "the shield on the player's side");
        // Afterwards the held slot and the pitch are back where they started, and the module
        // reports it is no longer busy.
        assertEquals(0, player.getInventory().getSelectedSlot());
        assertEquals(40, player.getXRot(), 1e-3);
        assertFalse(AutoAnchor.busy());
    }
}
