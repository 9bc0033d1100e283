// Stand-in for Minecraft's uniform kinds.
package com.mojang.blaze3d.shaders;

public enum UniformType {
    UNIFORM_BUFFER, TEXEL_BUFFER
}
