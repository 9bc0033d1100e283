package dev.belnovan.v6.module;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.setting.KeybindSetting;
import dev.belnovan.v6.setting.Setting;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A toggleable feature with its own settings. The first setting of every module is its toggle
 * keybind.
 */
public abstract class Module {

    private final String name;
    private final String description;
    private final Category category;
    private final List<Setting<?>> settings = new ArrayList<>();
    private final KeybindSetting keybind;
    private boolean enabled;
    /** Set once guard has logged an error, so a failing hook doesn't flood the log. */
    private boolean failed;

    /** A module whose toggle keybind starts unbound. */
    protected Module(String name, String description, Category category) {
        this(name, description, category, KeybindSetting.NONE);
    }

    /** A module whose toggle keybind starts on the GLFW key code {@code key}. */
    protected Module(String name, String description, Category category, int key) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.keybind = add(new KeybindSetting("Keybind", key));
    }

    /** Appends a setting to this module's list and returns it. */
    protected final <S extends Setting<?>> S add(S setting) {
        settings.add(setting);
        return setting;
    }

    public List<Setting<?>> settings() {
        return settings;
    }

    public String name() {
        return name;
    }

    public String description() {
        return description;
    }

    public Category category() {
        return category;
    }

    /** The module's own toggle key. */
    public KeybindSetting keybind() {
        return keybind;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Runs a hook only when the state really changes. The flag is set first, so hooks read the new
     * state, and an onEnable that turns the module off again is left off.
     */
    public void setEnabled(boolean on) {
        if (enabled == on) return;
        enabled = on;
        if (on) onEnable();
        else onDisable();
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    protected void onEnable() {
    }

    protected void onDisable() {
    }

    /**
     * Runs module code called from the game's hooks. An error is logged once and turns the module
     * off instead of reaching the game. Runs whether or not the module is enabled.
     */
    public void guard(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | LinkageError e) {
            if (!failed) {
                failed = true;
                Belnovan.LOGGER.error("{} failed and was turned off", name, e);
            }
            try {
                setEnabled(false);
            } catch (RuntimeException | LinkageError ignored) {
                // onDisable failing too; the module is off either way.
            }
        }
    }

    /** Like {@link #guard(Runnable)}; does nothing when the module isn't registered. */
    public static void guard(@Nullable Module module, Runnable action) {
        if (module != null) module.guard(action);
    }
}
