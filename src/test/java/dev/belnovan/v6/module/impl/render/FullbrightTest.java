/*
 * Reads the lightmap render state before and after turning Fullbright on, with Fade at 0 so the
 * change lands within one tick. The state object read first is checked again afterwards, so it
 * must be updated in place.
 */
package dev.belnovan.v6.module.impl.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.NumberSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import standin.Client;

class FullbrightTest {
    @Test
    void liftsTheLightmapByItsBrightness() {
        Minecraft mc = Game.start();
        LightmapRenderState lightmap = mc.gameRenderer.lightmapState();
        Client.tick(1);
        // The brightness without the module is 0.5.
        assertEquals(0.5F, lightmap.brightness);

        Fullbright fullbright = ModuleManager.INSTANCE.get(Fullbright.class);
        Game.<NumberSetting>setting(fullbright, "Fade").set(0.0);
        Game.<NumberSetting>setting(fullbright, "Brightness").set(50.0);
        fullbright.setEnabled(true);
        Client.tick(1);
        // Brightness 50 lifts it halfway from 0.5 to 1: 0.5 + 0.5 * 0.5 = 0.75.
        assertEquals(0.75F, lightmap.brightness);
        assertEquals(new Vector3f(0.5F, 0.5F, 0.5F), lightmap.ambientColor);
    }
}
