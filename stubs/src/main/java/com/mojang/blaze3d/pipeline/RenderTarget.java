// Stand-in for Minecraft's render target: a size and an inert colour texture with its view.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    public int width;
    public int height;
    /**
     * Always 1×1 here; Minecraft's colour texture matches the target size.
     */
    private final GpuTexture color = new GpuTexture("main", GpuTexture.Format.RGBA8, 1, 1);
    private final GpuTextureView colorView = new GpuTextureView(color);

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public GpuTexture getColorTexture() { return color; }

    public GpuTextureView getColorTextureView() { return colorView; }
}
