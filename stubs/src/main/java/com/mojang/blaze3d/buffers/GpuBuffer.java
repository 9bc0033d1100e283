// Stand-in for Minecraft's GPU buffer: holds the bytes it was made with; no GPU work.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(ByteBuffer data) {
        this.data = data;
    }

    public boolean isClosed() { return closed; }

    /**
     * Flag only; Minecraft frees GPU memory.
     */
    @Override
    public void close() { closed = true; }
}
