// Stand-in for Minecraft's falling block entity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(Level level) {
        super(level, 0.98F, 0.98F);
    }
}
