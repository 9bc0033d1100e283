package dev.belnovan.v6.module.impl.client;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Hsv;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ColorSetting;
import dev.belnovan.v6.setting.NumberSetting;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.util.Util;

/**
 * GUI colour theme: accent, panel, text — plus an optional cycling
 * "rainbow" for the accent colours. Applied via {@link Theme}.
 */
public final class Colors extends dev.belnovan.v6.module.Module {
    private final ColorSetting accent = add(new ColorSetting("Accent", Theme.DEFAULT_ACCENT));
    private final ColorSetting accent2 = add(new ColorSetting("Accent 2", Theme.DEFAULT_ACCENT_2));
    private final ColorSetting panel = add(new ColorSetting("Panel", Theme.DEFAULT_PANEL));
    private final ColorSetting text = add(new ColorSetting("Text", Theme.DEFAULT_TEXT));
    private final BoolSetting rainbow = add(new BoolSetting("Rainbow", false));
    private final NumberSetting rainbowSpeed = add(new NumberSetting("Rainbow Speed", 5.0, 1.0, 20.0, 1.0, ""));

    public Colors() {
        super("Colors", "Changes the colours of the client", Category.CLIENT);
        rainbowSpeed.visibleWhen(rainbow::enabled);
        setEnabled(true); // enabled by default
        ClientTickEvents.END_CLIENT_TICK.register(client -> refresh());
    }

    @Override
    protected void onEnable() {
        apply();
    }

    @Override
    protected void onDisable() {
        Theme.reset();
    }

    /** Re-applies the theme (called each tick so rainbow cycles and live edits show). */
    public static void refresh() {
        Colors m = ModuleManager.INSTANCE.get(Colors.class);
        if (m != null && m.isEnabled()) {
            m.apply();
        } else {
            Theme.reset();
        }
    }

    private void apply() {
        int a = accent.argb();
        int a2 = accent2.argb();
        if (rainbow.enabled()) {
            float hue = (Util.getMillis() % 1_000_000L) / 1000.0f * rainbowSpeed.getFloat() / 20.0f;
            a = 0xFF000000 | Hsv.toRgb(hue, 0.76f, 1.0f);
            a2 = 0xFF000000 | Hsv.toRgb(hue + 0.18f, 0.64f, 1.0f);
        }
        Theme.apply(a, a2, panel.argb(), text.argb());
    }
}
