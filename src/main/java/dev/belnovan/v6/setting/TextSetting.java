package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A string setting with a maximum length, a hint text and a submit action.
 *
 * <p>{@link #submit()} runs the action registered via {@link #onSubmit}.
 */
public final class TextSetting extends Setting<String> {

    private final int maxLength;
    private final String hint;
    /**
     * Until an action is registered, submit does nothing.
     */
    private Runnable onSubmit = () -> {};

    public TextSetting(String name, String defaultValue, int maxLength, String hint) {
        super(name, defaultValue);
        this.maxLength = maxLength;
        this.hint = hint;
    }

    public int maxLength() {
        return maxLength;
    }

    /** Registers the action run on submit. */
    public void onSubmit(Runnable action) {
        this.onSubmit = action;
    }

    /** Runs the registered submit action. */
    public void submit() {
        onSubmit.run();
    }

    /** Placeholder hint text. */
    public String hint() {
        return hint;
    }

    @Override
    public void set(String value) {
        // Null becomes empty, and only leading whitespace is stripped here. Longer input is cut,
        // e.g. maxLength 5 turns "  abcdefg" into "abcde". A negative maxLength makes substring
        // throw.
        String v = value == null ? "" : value.stripLeading();
        super.set(v.length() > maxLength ? v.substring(0, maxLength) : v);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    /**
     * Loading strips both ends before set applies the length limit.
     */
    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsString().strip());
    }
}
