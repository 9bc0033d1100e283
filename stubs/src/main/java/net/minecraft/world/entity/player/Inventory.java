// Stand-in for Minecraft's player inventory: 36 main slots (0-8 the hotbar), 4 armour, offhand 40.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public static int getSelectionSize() { return 9; }


    @Override
    public ItemStack getItem(int slot) { return items[slot]; }

    @Override
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public ItemStack getSelectedItem() { return items[selected]; }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < 36; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    /** A slot holding the same item with room left: the selected one, the offhand, then the main slots; or -1. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (fits(selected, stack)) return selected;
        if (fits(SLOT_OFFHAND, stack)) return SLOT_OFFHAND;
        for (int i = 0; i < 36; i++) if (fits(i, stack)) return i;
        return -1;
    }

    private boolean fits(int slot, ItemStack stack) {
        ItemStack held = items[slot];
        // Compares items only, not their data components as Minecraft does.
        return !held.isEmpty() && held.getItem() == stack.getItem() && held.getCount() < held.getMaxStackSize();
    }

    /** Puts a stack where it fits; false when there is no room. */
    public boolean add(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot >= 0) {
            // Adds the whole count, even past the stack limit, where Minecraft moves only what
            // fits and spreads the rest.
            items[slot].grow(stack.getCount());
            return true;
        }
        slot = getFreeSlot();
        if (slot < 0) return false;
        items[slot] = stack;
        return true;
    }
}
