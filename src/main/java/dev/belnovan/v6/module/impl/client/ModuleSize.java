package dev.belnovan.v6.module.impl.client;

import dev.belnovan.v6.gui.component.ModuleButton;
import dev.belnovan.v6.gui.component.Panel;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.NumberSetting;

/**
 * Scales the ClickGUI — the whole panel, and the module row
 * heights with it.
 */
public final class ModuleSize extends dev.belnovan.v6.module.Module {
    private final NumberSetting scale = add(new NumberSetting("Scale", 100.0, 50.0, 200.0, 5.0, "%"));
    private final NumberSetting panelWidth = add(new NumberSetting("Panel Width", 118.0, 90.0, 200.0, 2.0, ""));
    private final NumberSetting moduleHeight = add(new NumberSetting("Module Height", 17.0, 12.0, 30.0, 1.0, ""));

    public ModuleSize() {
        super("Module Size", "Changes the size of the click GUI and its modules", Category.CLIENT);
        setEnabled(true);
    }

    private static ModuleSize active() {
        ModuleSize m = ModuleManager.INSTANCE.get(ModuleSize.class);
        return m != null && m.isEnabled() ? m : null;
    }

    /** Extra scale factor (100% = as-is). */
    public static float scale() {
        ModuleSize m = active();
        return m == null ? 1f : m.scale.getFloat() / 100.0f;
    }

    /** Panel width in pixels (default 118). */
    public static float panelWidth() {
        ModuleSize m = active();
        return m == null ? Panel.WIDTH : m.panelWidth.getFloat();
    }

    /** Module row height in pixels (default 17). */
    public static float moduleHeight() {
        ModuleSize m = active();
        return m == null ? ModuleButton.HEIGHT : m.moduleHeight.getFloat();
    }
}
