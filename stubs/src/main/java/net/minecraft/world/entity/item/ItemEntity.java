// Stand-in for Minecraft's item lying in the world; a player touching it picks it up once its
// pickup delay is over.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    public int pickupDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        this.item = item;
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public ItemStack getItem() { return item; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft, no age is counted, so items here never despawn.
        if (pickupDelay > 0) pickupDelay--;
    }
}
