/*
 * Wires the client together at startup. It registers the world projector, initialises the modules,
 * restores saved module and layout settings, and arranges for module settings to be saved when the
 * client stops. It then places two HUD layers just before chat, binds a key that the tick loop
 * watches to open the click GUI, and starts the updater. ModuleManager.init must run before
 * ModuleConfig.load, because loading only walks modules that already exist.
 */
package dev.belnovan.v6;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belnovan.v6.gui.ClickGuiScreen;
import dev.belnovan.v6.gui.DiscoveryCards;
import dev.belnovan.v6.gui.GuiConfig;
import dev.belnovan.v6.gui.ModuleConfig;
import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.render.WorldProjector;
import dev.belnovan.v6.update.BelnovanUpdater;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;

public class BelnovanClient implements ClientModInitializer {

    public static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Belnovan.id("main"));

    /**
     * Assigned once in onInitializeClient and null until then, so clickGuiKey() returns null if it
     * is called earlier.
     */
    private static KeyMapping clickGuiKey;

    @Override
    public void onInitializeClient() {
        WorldProjector.register();

        ModuleManager.INSTANCE.init();
        // Modules start with their defaults, then adopt anything a previous session saved.
        ModuleConfig.load();
        GuiConfig.load();
        // Only module settings are written by this hook; GuiConfig is loaded here but never saved
        // by it.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ModuleConfig.save());

        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT, Belnovan.id("notifications"),
                (graphics, deltaTracker) -> Notifications.render(graphics));

        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT, Belnovan.id("discovery_cards"),
                (graphics, deltaTracker) -> DiscoveryCards.render(graphics));

        clickGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.belnovan.clickgui", InputConstants.Type.KEYSYM,
                InputConstants.KEY_RSHIFT, KEY_CATEGORY));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every press queued since the last tick. The screen opens only when no other
            // screen is showing, so pressing the key inside a menu or inside the GUI itself does
            // nothing.
            while (clickGuiKey.consumeClick()) {
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new ClickGuiScreen());
                }
            }
        });

        BelnovanUpdater.start();

        Belnovan.LOGGER.info("{} initialised", Belnovan.FULL_NAME);
    }

    public static KeyMapping clickGuiKey() { return clickGuiKey; }
}
