package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * One choice out of a fixed, ordered list of modes.
 */
public final class ModeSetting extends Setting<String> {

    private final List<String> modes;

    public ModeSetting(String name, String defaultValue, String... modes) {
        super(name, defaultValue);
        this.modes = List.of(modes);
    }

    /** Whether {@code mode} is the current mode. */
    public boolean is(String mode) {
        return value.equals(mode);
    }

    /** Steps to the next mode (+1) or the previous one (-1), wrapping past either end. */
    public void cycle(int direction) {
        value = modes.get(Math.floorMod(modes.indexOf(value) + direction, modes.size()));
    }

    /** Values that aren't one of the modes are ignored. */
    @Override
    public void set(String value) {
        if (modes.contains(value)) super.set(value);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    /** An unknown mode keeps the current one. */
    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsString());
    }
}
