// Stand-in for Minecraft's view of a GPU texture (inert).
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    public final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
