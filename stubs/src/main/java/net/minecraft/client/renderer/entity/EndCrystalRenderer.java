// Stand-in for Minecraft's end crystal renderer: how high the crystal's model bobs.
package net.minecraft.client.renderer.entity;

import net.minecraft.util.Mth;

public class EndCrystalRenderer {
    public static float getY(float time) {
        float bob = Mth.sin(time * 0.2F) / 2.0F + 0.5F;
        return (bob * bob + bob) * 0.4F - 1.4F;
    }
}
