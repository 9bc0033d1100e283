// Stand-in for Minecraft's GPU texture: a label, a format and a size; no GPU work.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    public final String label;
    private final Format format;
    public final int width;
    public final int height;
    private boolean closed;

    public GpuTexture(String label, Format format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Format getFormat() { return format; }

    public boolean isClosed() { return closed; }

    /**
     * Only flags it; Minecraft's texture frees its GPU memory.
     */
    @Override
    public void close() { closed = true; }

    public enum Format { RGBA8 }
}
