// Stand-in for Minecraft's input constants: GLFW key codes and their names ("key.keyboard.k").
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RSHIFT = 344;
    public static final Key UNKNOWN = new Key("key.keyboard.unknown", Type.KEYSYM, -1);

    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, Key> KEYS = new HashMap<>();
    private static final Map<Integer, Key> BUTTONS = new HashMap<>();

    static {
        key(32, "space"); key(39, "apostrophe"); key(44, "comma"); key(45, "minus"); key(46, "period");
        key(47, "slash"); key(59, "semicolon"); key(61, "equal"); key(91, "left.bracket"); key(92, "backslash");
        key(93, "right.bracket"); key(96, "grave.accent");
        for (char c = '0'; c <= '9'; c++) key(c, String.valueOf(c));
        for (char c = 'A'; c <= 'Z'; c++) key(c, String.valueOf(Character.toLowerCase(c)));
        String[] named = {"escape", "enter", "tab", "backspace", "insert", "delete", "right", "left", "down", "up",
                "page.up", "page.down", "home", "end"};
        for (int i = 0; i < named.length; i++) key(256 + i, named[i]);
        key(280, "caps.lock"); key(281, "scroll.lock"); key(282, "num.lock"); key(283, "print.screen"); key(284, "pause");
        for (int i = 1; i <= 25; i++) key(289 + i, "f" + i);
        for (int i = 0; i <= 9; i++) key(320 + i, "keypad." + i);
        String[] keypad = {"decimal", "divide", "multiply", "subtract", "add", "enter", "equal"};
        for (int i = 0; i < keypad.length; i++) key(330 + i, "keypad." + keypad[i]);
        String[] mods = {"left.shift", "left.control", "left.alt", "left.win", "right.shift", "right.control",
                "right.alt", "right.win", "menu"};
        for (int i = 0; i < mods.length; i++) key(340 + i, mods[i]);
        String[] buttons = {"left", "right", "middle"};
        for (int i = 0; i < 8; i++) {
            Key button = new Key("key.mouse." + (i < 3 ? buttons[i] : String.valueOf(i + 1)), Type.MOUSE, i);
            BUTTONS.put(i, button);
            BY_NAME.put(button.getName(), button);
        }
    }

    private InputConstants() {}

    private static void key(int code, String name) {
        Key key = new Key("key.keyboard." + name, Type.KEYSYM, code);
        KEYS.put(code, key);
        BY_NAME.put(key.getName(), key);
    }

    /**
     * An unlisted name throws here; Minecraft's also accepts a type prefix and a number, such as
     * key.keyboard.300.
     */
    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key == null) throw new IllegalArgumentException("Unknown key name: " + name);
        return key;
    }

    /** Stand-in: the code of a key by its GLFW name, such as RIGHT_SHIFT or KP_ENTER; -1 when unknown. */
    public static int codeOf(String glfwName) {
        String name = glfwName.toLowerCase(Locale.ROOT).replace("kp_", "keypad.").replace("super", "win")
                .replace('_', '.');
        Key key = BY_NAME.get("key.keyboard." + name);
        return key == null ? -1 : key.getValue();
    }

    public static boolean isKeyDown(Window window, int key) { return window.keysDown.contains(key); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * An unnamed keyboard code gives UNKNOWN here, and mouse keys past eight are made anew;
         * Minecraft makes and caches a key for any code.
         */
        public Key getOrCreate(int code) {
            Key key = (this == MOUSE ? BUTTONS : KEYS).get(code);
            return key != null ? key : this == MOUSE ? new Key("key.mouse." + (code + 1), this, code) : UNKNOWN;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() { return name; }
        public Type getType() { return type; }
        public int getValue() { return value; }

        /** "K", "Right Shift", "Keypad Enter". */
        public Component getDisplayName() {
            // Built from the name, so key.keyboard.right.shift gives Right Shift; Minecraft asks
            // GLFW or uses a translation.
            StringBuilder out = new StringBuilder();
            for (String word : name.substring(name.indexOf('.', 4) + 1).split("\\.")) {
                if (!out.isEmpty()) out.append(' ');
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.literal(out.toString());
        }
    }
}
