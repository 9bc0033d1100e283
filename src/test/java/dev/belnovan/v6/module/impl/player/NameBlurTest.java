package dev.belnovan.v6.module.impl.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Client;

class NameBlurTest {
    static Minecraft mc;
    static NameBlur blur;

    @BeforeAll
    static void start() {
        mc = Game.start();
        // This tab-list entry gives the module a name to find.
        mc.getConnection().addPlayer(new GameProfile(UUID.randomUUID(), "Alice_1"));
        blur = ModuleManager.INSTANCE.get(NameBlur.class);
        blur.setEnabled(true);
    }

    @Test
    void scramblesNamesInChatOnlyWithItsChatSetting() {
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal("<Alice_1> hi"));
        // On Screen is turned off, so only the Chat setting can still scramble the line.
        Game.<BoolSetting>setting(blur, "On Screen").set(false);
        Client.tick(1);
        assertEquals("Alice_1", Game.obfuscated(chatLine()));
        Game.<BoolSetting>setting(blur, "Chat").set(false);
        Game.<BoolSetting>setting(blur, "On Screen").set(true);
        Client.tick(1);
        assertEquals("", Game.obfuscated(chatLine()));
    }

    @Test
    void scramblesNamesDrawnFromPlainStringsAsTheTypedCommandSays() {
        Client.tick(1);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(640, 360);
        EditBox input = new EditBox(mc.font, 0, 340);
        // Both suggestion lists draw into the same g, so texts 0 and 1 are the /pay and /ah
        // suggestions, in that order.
        for (String typed : new String[] {"/pay al", "/ah al"}) {
            input.setValue(typed);
            new CommandSuggestions(mc, input).showSuggestions().extractRenderState(g, 0, 0);
        }
        assertEquals("Alice_1", Game.obfuscated(g.texts.get(0).sequence()));
        assertEquals("", Game.obfuscated(g.texts.get(1).sequence()));
    }

    /**
     * Finds the first drawn text equal to the message, and throws if it was not drawn this frame.
     */
    private static net.minecraft.util.FormattedCharSequence chatLine() {
        return Client.frame().texts.stream().filter(t -> t.text().equals("<Alice_1> hi")).findFirst().orElseThrow().sequence();
    }
}
