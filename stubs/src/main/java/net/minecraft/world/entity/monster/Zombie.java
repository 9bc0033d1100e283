// Stand-in for Minecraft's zombie: a hostile mob 0.6 wide and 1.95 tall.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity implements Enemy {
    public Zombie(Level level) {
        super(level, 0.6F, 1.95F);
    }
}
