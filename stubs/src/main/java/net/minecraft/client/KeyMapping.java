// Stand-in for Minecraft's key mapping: a named key with its held state and queued clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = type.getOrCreate(key);
        // The category is dropped here; Minecraft's mapping keeps it for the controls screen.
        ALL.add(this);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    public String saveString() { return key.getName(); }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        // Scancode-bound keys never match here; Minecraft compares those by scancode.
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    /** A press of the key clicks every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.setDown(down);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.release();
    }

    private void release() {
        down = false;
        clickCount = 0;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
