// Stand-in for Minecraft's render state of the outline around the targeted block.
package net.minecraft.client.renderer.state;

import net.minecraft.core.BlockPos;

public record BlockOutlineRenderState(BlockPos pos) {}
