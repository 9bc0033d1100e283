// Stand-in for Minecraft's position entry of the debug screen: the camera's place, block and chunk.
package net.minecraft.client.gui.components.debug;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class DebugEntryPosition implements DebugScreenEntry {
    private static final Identifier GROUP = Identifier.withDefaultNamespace("position");

    @Override
    public void display(DebugScreenDisplayer displayer, Level level) {
        Entity camera = Minecraft.getInstance().getCameraEntity();
        if (camera == null) return;
        int x = (int) Math.floor(camera.getX()), y = (int) Math.floor(camera.getY()), z = (int) Math.floor(camera.getZ());
        displayer.addToGroup(GROUP, List.of(
                String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", camera.getX(), camera.getY(), camera.getZ()),
                String.format(Locale.ROOT, "Block: %d %d %d", x, y, z),
                String.format(Locale.ROOT, "Chunk: %d %d %d", x >> 4, y >> 4, z >> 4)));
    }
}
