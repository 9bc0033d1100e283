/*
 * Holds a key binding as a keyboard key code, with NONE meaning unbound. display() and toJson()
 * turn the code into the platform's key-symbol names, and fromJson() parses such a name back into
 * a code.
 */
package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.platform.InputConstants;

/**
 * A key binding, stored as a key code (or {@link #NONE}).
 */
public final class KeybindSetting extends Setting<Integer> {

    /** Sentinel for "not bound". */
    public static final int NONE = -1;

    public KeybindSetting(String name) {
        this(name, NONE);
    }

    public KeybindSetting(String name, int keyCode) {
        super(name, keyCode);
    }

    public int key() {
        return value;
    }

    public boolean isBound() {
        return value != NONE;
    }

    /** Human-readable name of the bound key, or {@code "None"}. */
    public String display() {
        if (!isBound()) return "None";
        return InputConstants.Type.KEYSYM.getOrCreate(value).getDisplayName().getString();
    }

    @Override
    public JsonElement toJson() {
        // An unbound setting writes "none", which fromJson maps back to NONE, so the unbound state
        // survives a save and load.
        return new JsonPrimitive(isBound() ? InputConstants.Type.KEYSYM.getOrCreate(value).getName() : "none");
    }

    @Override
    public void fromJson(JsonElement json) {
        String name = json.getAsString();
        if (name.isEmpty() || name.equals("none")) {
            value = NONE;
            return;
        }
        InputConstants.Key key = InputConstants.getKey(name);
        // A name that resolves to a key of another input type, such as a mouse button, is stored
        // as unbound.
        value = key.getType() == InputConstants.Type.KEYSYM ? key.getValue() : NONE;
    }
}
