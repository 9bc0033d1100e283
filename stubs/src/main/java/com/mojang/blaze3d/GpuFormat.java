// Stand-in for Minecraft's GPU data formats (no GPU work here).
package com.mojang.blaze3d;

public enum GpuFormat {
    RGB32_FLOAT, RGBA8_UNORM, RG32_FLOAT, RG16_SINT, RGBA8_SNORM, R32_FLOAT
}
