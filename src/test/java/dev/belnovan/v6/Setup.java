/*
 * Shared helpers for the module tests, all working on the one client that Client.mc() returns. A
 * test calls reset first. It turns off every non-client module, empties the world and the player's
 * slots, and clears the recorded actions. The test then gives items, spawns entities and turns its
 * module on with on. kinds and actions read back what the game mode has recorded since the reset,
 * in order.
 */
package dev.belnovan.v6;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.NumberSetting;
import dev.belnovan.v6.setting.Setting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode.Action;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.Client;

/** Sets up a run for the module tests: a module on with its settings, the world cleared around a fresh player. */
final class Setup {
    private Setup() {}

    /** Turns the module on after setting the named settings (name, value, name, value...). */
    @SuppressWarnings("unchecked")
    static <M extends Module> M on(Class<M> type, Object... settings) {
        // The module comes from the shared manager, so settings changed here stay changed for
        // later tests until they are set again.
        M module = ModuleManager.INSTANCE.get(type);
        // Arguments come in name/value pairs. An odd count throws on the missing value, and a name
        // that is not a String throws ClassCastException.
        for (int i = 0; i < settings.length; i += 2) {
            String name = (String) settings[i];
            Setting<?> setting = Game.setting(module, name);
            // Number settings take any Number through doubleValue, so int literals such as 0 work.
            // Other settings get the value as given, through an unchecked cast.
            if (setting instanceof NumberSetting number) number.set(((Number) settings[i + 1]).doubleValue());
            else ((Setting<Object>) setting).set(settings[i + 1]);
        }
        // The module is enabled last, so it starts with its settings already in place.
        module.setEnabled(true);
        return module;
    }

    /** Every module but the client ones off, only the player left in the world, standing at the start facing south, empty-handed. */
    static LocalPlayer reset(float pitch) {
        Minecraft mc = Client.mc();
        // Modules in the CLIENT category keep their state, whatever it is.
        ModuleManager.INSTANCE.all().stream().filter(m -> m.category() != Category.CLIENT).forEach(m -> m.setEnabled(false));
        // Only the player survives; every other entity is discarded.
        for (Entity e : mc.level.entitiesForRendering()) if (e != mc.player) mc.level.removeEntity(e.getId(), Entity.RemovalReason.DISCARDED);
        mc.player.snapTo(0.5, 64, 0.5, 0, pitch);
        // Indices 0 through 40 are emptied, which includes 40, the slot the totem test expects a
        // swap into.
        for (int i = 0; i < 41; i++) mc.player.getInventory().setItem(i, ItemStack.EMPTY);
        mc.player.getInventory().setSelectedSlot(0);
        // One tick lets the reset take effect. Its actions are cleared next, so they never show in
        // kinds or actions.
        Client.tick(1);
        mc.gameMode.actions.clear();
        return mc.player;
    }

    /**
     * Sets the entity's position with yaw and pitch 0 before adding it, and returns it for
     * chaining.
     */
    static <E extends Entity> E spawn(E entity, double x, double y, double z) {
        entity.snapTo(x, y, z, 0, 0);
        Client.mc().level.addEntity(entity);
        return entity;
    }

    /**
     * Overwrites the slot with a new stack, whatever was there.
     */
    static void give(int slot, Item item, int count) {
        Client.mc().player.getInventory().setItem(slot, new ItemStack(item, count));
    }

    /** What the player did, by kind. */
    static List<String> kinds() {
        return Client.mc().gameMode.actions.stream().map(Action::kind).toList();
    }

    /**
     * Keeps the recorded order, and gives an empty list when there is no action of that kind.
     */
    static List<Action> actions(String kind) {
        return Client.mc().gameMode.actions.stream().filter(a -> a.kind().equals(kind)).toList();
    }

    /** Ticks with a pause of real time after each, for the modules that turn by the wall clock. */
    static void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Client.tick(1);
            try {
                // At 15 ms a tick, 20 ticks take at least 300 ms of wall time.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked failure, so the run stops instead of going on
                // with short pauses.
                throw new IllegalStateException(e);
            }
        }
    }
}
