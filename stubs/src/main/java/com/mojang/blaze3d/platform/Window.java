// Stand-in for Minecraft's window: a size in pixels, the GUI scale and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final long handle = 1L;
    private int width;
    private int height;
    private int guiScale;
    final Set<Integer> keysDown = new HashSet<>();

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /**
     * Fixed; Minecraft's is the GLFW handle.
     */
    public long handle() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Same as getWidth here; Minecraft's screen and framebuffer sizes can differ.
     */
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil((double) width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil((double) height / guiScale); }

    /** Stand-in: a key went down or up. */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
