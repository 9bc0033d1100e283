// Stand-in for Minecraft's fog kinds at the camera.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
