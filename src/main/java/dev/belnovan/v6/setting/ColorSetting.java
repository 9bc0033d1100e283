package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

/**
 * A color as an ARGB int; its alpha counts (zero alpha can hide what it colors).
 */
public final class ColorSetting extends Setting<Integer> {

    public ColorSetting(String name, int argb) {
        super(name, argb);
    }

    public int argb() {
        return value;
    }

    /** Written as {@code "#AARRGGBB"}, e.g. {@code "#FFFFC23C"}. */
    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(String.format(Locale.ROOT, "#%08X", value));
    }

    @Override
    public void fromJson(JsonElement json) {
        // Parsed as a long because values with alpha at 0x80 or above exceed int range; the cast
        // keeps the low 32 bits.
        set((int) Long.parseLong(json.getAsString().replace("#", ""), 16));
    }
}
