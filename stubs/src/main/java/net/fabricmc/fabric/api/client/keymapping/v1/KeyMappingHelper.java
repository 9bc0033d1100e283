// Stand-in for Fabric API: registered key mappings join the game's options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Unlike Fabric API, registering the same mapping twice does not throw here.
        Minecraft.getInstance().options.addKeyMapping(mapping);
        return mapping;
    }
}
