// Stand-in for Minecraft's trial spawner block class.
package net.minecraft.world.level.block;

public class TrialSpawnerBlock extends Block {
    public TrialSpawnerBlock(Properties properties) {
        super(properties);
    }
}
