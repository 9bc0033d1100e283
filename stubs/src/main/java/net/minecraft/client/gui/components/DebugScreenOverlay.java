// Stand-in for Minecraft's debug screen (F3): each entry adds its lines to a displayer, then the
// lines are drawn as plain strings down the left side.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.debug.DebugEntryPosition;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.resources.Identifier;

public class DebugScreenOverlay {
    private final Minecraft minecraft;
    private final List<DebugScreenEntry> entries = List.of(new DebugEntryPosition());
    private boolean show;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean showDebugScreen() { return show; }

    public void toggleOverlay() { show = !show; }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        Lines lines = new Lines();
        for (DebugScreenEntry entry : entries) entry.display(lines, minecraft.level);
        int y = 2;
        for (String line : lines.all) {
            // Records the text alone, unlike Minecraft, which fills a translucent box behind each
            // debug line.
            graphics.text(minecraft.font, line, 2, y, 0xFFE0E0E0, false);
            y += 9;
        }
    }

    private static final class Lines implements DebugScreenDisplayer {
        final List<String> all = new ArrayList<>();
        private int priority;

        @Override
        public void addPriorityLine(String line) { all.add(priority++, line); }

        @Override
        public void addLine(String line) { all.add(line); }

        @Override
        public void addToGroup(Identifier group, Collection<String> lines) { all.addAll(lines); }

        @Override
        public void addToGroup(Identifier group, String line) { all.add(line); }
    }
}
