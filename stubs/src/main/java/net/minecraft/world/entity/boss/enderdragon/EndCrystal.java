// Stand-in for Minecraft's end crystal: a 2x2 entity standing on its base, whose bob follows time.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    public int time;
    private boolean showBottom = true;

    /**
     * Time starts at 0 here, while Minecraft starts each crystal at a random time.
     */
    public EndCrystal(Level level, double x, double y, double z) {
        super(level, 2.0F, 2.0F);
        blocksBuilding = true;
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public boolean showsBottom() { return showBottom; }
    public void setShowBottom(boolean showBottom) { this.showBottom = showBottom; }

    @Override
    public void tick() {
        super.tick();
        time++;
    }
}
