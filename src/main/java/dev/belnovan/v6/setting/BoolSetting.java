package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * An on/off switch.
 */
public final class BoolSetting extends Setting<Boolean> {

    public BoolSetting(String name, boolean defaultValue) {
        super(name, defaultValue);
    }

    public boolean enabled() {
        return value;
    }

    public void toggle() {
        set(!value);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsBoolean());
    }
}
