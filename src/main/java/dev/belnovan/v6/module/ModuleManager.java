package dev.belnovan.v6.module;

import dev.belnovan.v6.module.impl.client.Colors;
import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.module.impl.client.LogoIntro;
import dev.belnovan.v6.module.impl.client.ModuleSize;
import dev.belnovan.v6.module.impl.combat.Aimbot;
import dev.belnovan.v6.module.impl.combat.AutoAnchor;
import dev.belnovan.v6.module.impl.combat.AutoTotem;
import dev.belnovan.v6.module.impl.combat.DTap;
import dev.belnovan.v6.module.impl.combat.FastCrystal;
import dev.belnovan.v6.module.impl.combat.FastXp;
import dev.belnovan.v6.module.impl.combat.LungeSwap;
import dev.belnovan.v6.module.impl.combat.Triggerbot;
import dev.belnovan.v6.module.impl.player.NameBlur;
import dev.belnovan.v6.module.impl.player.StreamerMode;
import dev.belnovan.v6.module.impl.render.BlockEsp;
import dev.belnovan.v6.module.impl.render.Fullbright;
import dev.belnovan.v6.module.impl.render.PlayerEsp;
import dev.belnovan.v6.module.impl.render.Zoom;
import dev.belnovan.v6.module.impl.world.ChunkFinder;
import dev.belnovan.v6.module.impl.world.Freecam;
import dev.belnovan.v6.module.impl.world.StashFinder;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Holds the registered modules. They are built by {@link #init()}, not by the constructor, so
 * touching {@link #INSTANCE} early builds nothing.
 */
public final class ModuleManager {

    public static final ModuleManager INSTANCE = new ModuleManager();

    /** Registration order, which is also the order each category's panel lists them in. */
    private final List<Module> modules = new ArrayList<>();
    private final Map<Class<? extends Module>, Module> byClass = new HashMap<>();
    private boolean initialized;

    private ModuleManager() {
    }

    /**
     * Builds every module once; later calls do nothing, since module constructors register HUD
     * layers and events. Grouped by category.
     */
    public void init() {
        if (initialized) return;
        initialized = true;
        register(new Aimbot());
        register(new Triggerbot());
        register(new LungeSwap());
        register(new AutoTotem());
        register(new FastCrystal());
        register(new AutoAnchor());
        register(new FastXp());
        register(new DTap());
        register(new Fullbright());
        register(new PlayerEsp());
        register(new BlockEsp());
        register(new Zoom());
        register(new NameBlur());
        register(new StreamerMode());
        register(new Freecam());
        register(new StashFinder());
        register(new ChunkFinder());
        register(new Autopilot());
        register(new ModuleSize());
        register(new GuiShaders());
        register(new LogoIntro());
        register(new Colors());
    }

    private void register(Module module) {
        modules.add(module);
        byClass.put(module.getClass(), module);
    }

    public List<Module> all() {
        return modules;
    }

    public List<Module> byCategory(Category category) {
        return modules.stream().filter(m -> m.category() == category).toList();
    }

    /** The registered module of exactly this class, or null (also before {@link #init()}). */
    public <T extends Module> @Nullable T get(Class<T> type) {
        return type.cast(byClass.get(type));
    }

    /** Toggles the modules whose own keybind is {@code key} and returns them. */
    public List<Module> onKeyPressed(int key) {
        List<Module> toggled = new ArrayList<>();
        // A copy, since toggling runs hooks that may switch other modules.
        for (Module module : List.copyOf(modules)) {
            if (module.keybind().isBound() && module.keybind().key() == key) {
                module.toggle();
                toggled.add(module);
            }
        }
        return toggled;
    }
}
