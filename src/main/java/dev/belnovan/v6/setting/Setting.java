package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

/**
 * A single configurable option.
 *
 * @param <T> the value type
 */
public abstract class Setting<T> {

    private final String name;
    private final T defaultValue;
    /**
     * Visible by default until a condition is set.
     */
    private BooleanSupplier visibility = () -> true;
    private String label;
    /** {@code true} for a child setting rendered nested under its parent. */
    private boolean indented;

    protected T value;

    protected Setting(String name, T defaultValue) {
        this.name = name;
        this.label = name;
        this.defaultValue = defaultValue;
        // Value and default start as the same reference, so a mutable default would change along
        // with in-place edits to the value.
        this.value = defaultValue;
    }

    /** Identifier of this setting. */
    public String name() {
        return name;
    }

    /** Display label; defaults to {@link #name}. */
    public String label() {
        return label;
    }

    /** Sets the display label without changing {@link #name}. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Whether this setting is rendered nested as a child setting. */
    public boolean indented() {
        return indented;
    }

    /** Marks this setting as a nested child setting. */
    public void indent() {
        this.indented = true;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public T defaultValue() {
        return defaultValue;
    }

    /**
     * Only shows this setting while {@code condition} holds. Hidden settings keep their value;
     * they just don't render.
     */
    public void visibleWhen(BooleanSupplier condition) {
        this.visibility = condition;
    }

    /**
     * Like {@link #visibleWhen}, but keeps any visibility condition already set — the setting is
     * shown only while BOTH conditions hold.
     */
    public void alsoVisibleWhen(BooleanSupplier condition) {
        BooleanSupplier before = this.visibility;
        // Captures the previous condition, so chained calls AND them all, with the new condition
        // checked first and short-circuiting. A later visibleWhen replaces the whole chain.
        this.visibility = () -> condition.getAsBoolean() && before.getAsBoolean();
    }

    public boolean isVisible() {
        // Evaluated on every call; nothing is cached.
        return visibility.getAsBoolean();
    }

    /** Serializes the value to a JSON element. */
    public abstract JsonElement toJson();

    /** Applies a previously serialized value. */
    public abstract void fromJson(JsonElement json);
}
