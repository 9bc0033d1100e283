// Stand-in for Minecraft's level height accessor: where a level's sections lie.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getSectionYFromSectionIndex(int index);
}
