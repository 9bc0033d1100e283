// Stand-in for Minecraft's map colours.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor DIAMOND = new MapColor(0x5CDBD5);
    public static final MapColor GOLD = new MapColor(0xFAEE4D);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);

    /**
     * Only the colour here; Minecraft's MapColor also carries an id.
     */
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
