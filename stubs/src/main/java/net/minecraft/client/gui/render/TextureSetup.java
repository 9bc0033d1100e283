// Stand-in for Minecraft's texture binding of a GUI element.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

/**
 * Holds one texture and its sampler here, while Minecraft's TextureSetup carries up to three
 * textures.
 */
public record TextureSetup(GpuTextureView texture, GpuSampler sampler) {
    private static final TextureSetup NONE = new TextureSetup(null, null);

    public static TextureSetup noTexture() { return NONE; }

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, sampler);
    }
}
