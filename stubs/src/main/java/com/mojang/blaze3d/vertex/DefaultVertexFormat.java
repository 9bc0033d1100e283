// Stand-in for Minecraft's built-in vertex formats.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.GpuFormat;

public final class DefaultVertexFormat {
    public static final VertexFormat ENTITY = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("UV1", GpuFormat.RG16_SINT)
            .addAttribute("UV2", GpuFormat.RG16_SINT)
            .addAttribute("Normal", GpuFormat.RGBA8_SNORM)
            .build();

    private DefaultVertexFormat() {}
}
