// Stand-in for Minecraft's blend functions.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    TRANSLUCENT, TRANSLUCENT_PREMULTIPLIED_ALPHA
}
