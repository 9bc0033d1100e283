package dev.belnovan.v6.module.impl.client;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;

/** Logo intro: shows the Belnovan logo over the ClickGUI as it opens. */
public final class LogoIntro extends dev.belnovan.v6.module.Module {
    private final BoolSetting everyTime = add(new BoolSetting("Every Time", true));

    /** Whether the intro has played yet. */
    private static boolean played;

    public LogoIntro() {
        super("Logo Intro", "Shows the Belnovan logo when the click GUI opens", Category.CLIENT);
        setEnabled(true);
    }

    /** true = play the intro now. */
    public static boolean playNow() {
        LogoIntro m = ModuleManager.INSTANCE.get(LogoIntro.class);
        if (m == null || !m.isEnabled()) {
            return false;
        }
        if (!m.everyTime.enabled() && played) {
            return false;
        }
        played = true;
        return true;
    }
}
