// Stand-in for Minecraft's GPU device: makes inert textures, views and buffers, and keeps the
// render passes run this session so a run can read them.
package com.mojang.blaze3d.systems;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class GpuDevice {
    public final List<RenderPass> passes = new ArrayList<>();

    public GpuTexture createTexture(String label, int usage, GpuTexture.Format format, int width, int height,
                                    int depth, int mipLevels) {
        // Usage, depth and mip levels are dropped; Minecraft's device allocates a GPU texture from
        // them.
        return new GpuTexture(label, format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) { return new GpuTextureView(texture); }

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocate(data.remaining()).put(data.duplicate()).flip();
        return new GpuBuffer(copy);
    }
}
