// Stand-in for Minecraft's std140 uniform writer: packs values into a stack buffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;

public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.malloc(size));
    }

    /**
     * No std140 padding here; Minecraft's builder aligns each value first.
     */
    public Std140Builder putVec2(float x, float y) {
        buffer.putFloat(x).putFloat(y);
        return this;
    }

    public Std140Builder putFloat(float value) {
        buffer.putFloat(value);
        return this;
    }

    public ByteBuffer get() {
        return buffer.flip();
    }
}
