/*
 * Generated setters that write MouseHandler's private xpos and ypos fields directly.
 */
package dev.belnovan.v6.mixin;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Setters for the tracked cursor position.
@Mixin(MouseHandler.class)
public interface MouseHandlerAccessor {
    @Accessor("xpos") void belnovan$setXpos(double xpos);
    @Accessor("ypos") void belnovan$setYpos(double ypos);
}
