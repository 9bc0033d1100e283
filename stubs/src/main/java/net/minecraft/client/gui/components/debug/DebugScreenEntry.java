// Stand-in for Minecraft's debug screen entry: one part of the debug screen, adding its lines.
package net.minecraft.client.gui.components.debug;

import net.minecraft.world.level.Level;

public interface DebugScreenEntry {
    void display(DebugScreenDisplayer displayer, Level level);
}
