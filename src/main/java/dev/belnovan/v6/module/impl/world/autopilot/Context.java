/*
 * Bundles what a task needs for one tick: the client, the player and level read from it, that
 * tick's Terrain, the pilot and its driver. Autopilot builds one only after checking that the
 * player and level exist. It adds helpers for position, chat and inventory handling, including
 * throwing away common stone-like drops to keep room for pickups.
 */
package dev.belnovan.v6.module.impl.world.autopilot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

final class Context {

    final Minecraft mc;
    final LocalPlayer player;
    final ClientLevel level;
    final Terrain terrain;
    final Autopilot pilot;
    final Driver driver;

    Context(Minecraft mc, Terrain terrain, Autopilot pilot, Driver driver) {
        this.mc = mc;
        this.player = mc.player;
        this.level = mc.level;
        this.terrain = terrain;
        this.pilot = pilot;
        this.driver = driver;
    }

    BlockPos feet() {
        return Driver.feet(player);
    }

    Direction facing() {
        return Direction.fromYRot(player.getYRot());
    }

    void say(String message) {
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal("[Autopilot] " + message));
    }

    static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    double distance(BlockPos pos) {
        return Math.sqrt(player.position().distanceToSqr(Vec3.atCenterOf(pos)));
    }

    /** Whether the stack could still be picked up: a free slot or a partial stack of it. */
    boolean fits(ItemStack stack) {
        Inventory inventory = player.getInventory();
        // True with any empty slot, or a slot holding the same item that has room left.
        return inventory.getFreeSlot() >= 0 || inventory.getSlotWithRemainingSpace(stack) >= 0;
    }

    /** Throws one junk stack out of the inventory, never the held slot. Returns whether
     *  anything was thrown. */
    boolean dropJunk() {
        // Works only when no other container is open, since the slot numbers below belong to the
        // player's own inventory menu.
        if (player.containerMenu != player.inventoryMenu) return false;
        Inventory inventory = player.getInventory();
        int selected = inventory.getSelectedSlot();
        int slot = -1;
        // Scans inventory slots 35 down to 0, so the last storage slots are emptied before the
        // hotbar; at most one stack per call.
        for (int i = 35; i >= 0; i--) {
            if (i != selected && junk(inventory.getItem(i))) {
                slot = i;
                break;
            }
        }
        if (slot < 0) return false;
        // Hotbar slots 0 to 8 sit at menu slots 36 to 44, while slots 9 to 35 keep their numbers;
        // slot 3 becomes 39.
        int menuSlot = slot < 9 ? slot + 36 : slot;
        // Button 1 with THROW drops the whole stack rather than one item.
        mc.gameMode.handleContainerInput(player.inventoryMenu.containerId, menuSlot, 1, ContainerInput.THROW, player);
        return true;
    }

    static boolean junk(ItemStack stack) {
        // Empty stacks never count; the rest are common stone, soil and sand blocks plus flint.
        return !stack.isEmpty() && (stack.is(Items.COBBLESTONE) || stack.is(Items.COBBLED_DEEPSLATE)
                || stack.is(Items.STONE) || stack.is(Items.DEEPSLATE) || stack.is(Items.DIRT)
                || stack.is(Items.GRAVEL) || stack.is(Items.NETHERRACK) || stack.is(Items.TUFF)
                || stack.is(Items.GRANITE) || stack.is(Items.DIORITE) || stack.is(Items.ANDESITE)
                || stack.is(Items.CALCITE) || stack.is(Items.BLACKSTONE) || stack.is(Items.BASALT)
                || stack.is(Items.SMOOTH_BASALT) || stack.is(Items.END_STONE) || stack.is(Items.SAND)
                || stack.is(Items.RED_SAND) || stack.is(Items.SANDSTONE) || stack.is(Items.SOUL_SAND)
                || stack.is(Items.SOUL_SOIL) || stack.is(Items.DRIPSTONE_BLOCK)
                || stack.is(Items.FLINT));
    }

    @Nullable Player playerNamed(String name) {
        // Searches only players the client level knows about, skips the local player, compares
        // names ignoring case, and returns the first match.
        for (Player p : level.players()) {
            if (p != player && p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}
