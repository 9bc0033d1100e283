package dev.belnovan.v6.module.impl.client;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.setting.BoolSetting;

/**
 * Bundles the ClickGUI's shader effects — the aurora background, the
 * particle field, and the cursor light — behind one toggle, each
 * with its own sub-switch. All are on by default.
 */
public final class GuiShaders extends dev.belnovan.v6.module.Module {
    private final BoolSetting aurora = add(new BoolSetting("Aurora", true));
    private final BoolSetting particles = add(new BoolSetting("Particles", true));
    private final BoolSetting cursorLight = add(new BoolSetting("Cursor Light", true));

    /** Set on construction; null before that. */
    private static GuiShaders instance;

    public GuiShaders() {
        super("GUI Shaders", "Shader effects in the click GUI and its opening", Category.CLIENT);
        setEnabled(true); // default ON
        instance = this;
    }

    public static boolean on() {
        return instance != null && instance.isEnabled();
    }

    public static boolean aurora() {
        return on() && instance.aurora.enabled();
    }

    public static boolean particles() {
        return on() && instance.particles.enabled();
    }

    public static boolean cursorLight() {
        return on() && instance.cursorLight.enabled();
    }
}
