// Stand-in for Minecraft's texture: an inert GPU view and sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view;

    /**
     * Always 64 by 64 here, while the game sizes textures from their images.
     */
    public AbstractTexture(String label) {
        this.view = new GpuTextureView(new GpuTexture(label, GpuTexture.Format.RGBA8, 64, 64));
    }

    public GpuTextureView getTextureView() { return view; }

    public GpuSampler getSampler() { return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR); }
}
