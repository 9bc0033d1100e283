// Stand-in for Minecraft's section coordinates (16 blocks a section).
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int block) { return block >> 4; }

    public static int blockToSectionCoord(double block) { return (int) Math.floor(block) >> 4; }

    public static int sectionToBlockCoord(int section) { return section << 4; }
}
