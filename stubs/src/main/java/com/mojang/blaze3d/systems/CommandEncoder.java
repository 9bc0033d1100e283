// Stand-in for Minecraft's command encoder: counts copies and hands out recording passes.
package com.mojang.blaze3d.systems;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Supplier;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class CommandEncoder {
    public int copies;

    public void copyTextureToTexture(GpuTexture source, GpuTexture target, int mipLevel, int dstX, int dstY,
                                     int srcX, int srcY, int width, int height) {
        // Only counts the copy; Minecraft's encoder copies the texture.
        copies++;
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView target, Optional<OptionalInt> clear) {
        return new RenderPass(label.get(), target);
    }
}
