// Stand-in for Minecraft's debug screen displayer: what the debug entries add their lines to.
package net.minecraft.client.gui.components.debug;

import java.util.Collection;

import net.minecraft.resources.Identifier;

public interface DebugScreenDisplayer {
    void addPriorityLine(String line);

    void addLine(String line);

    void addToGroup(Identifier group, Collection<String> lines);

    void addToGroup(Identifier group, String line);
}
