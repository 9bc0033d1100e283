// Stand-in for Minecraft's container menu: its slots, the stack on the cursor, and what a click
// does (a SWAP with a hotbar or offhand slot, a THROW out of the inventory).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() { return carried; }

    /**
     * Other kinds of click do nothing here, and a throw only empties the slot, while Minecraft
     * drops thrown items into the world.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        Slot slot = slots.get(slotId);
        if (input == ContainerInput.SWAP) {
            Inventory inventory = player.getInventory();
            ItemStack other = inventory.getItem(button);
            inventory.setItem(button, slot.getItem());
            slot.set(other);
        } else if (input == ContainerInput.THROW) {
            // Button 1 throws the whole stack, else one item.
            if (button == 1) slot.set(ItemStack.EMPTY);
            else slot.getItem().shrink(1);
        }
    }
}
