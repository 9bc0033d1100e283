// Stand-in for Minecraft's chat: the messages received, newest last, each laid out into the line the
// chat draws (newest at the bottom). Lines are laid out when a message arrives and again on
// rescaleChat.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ChatComponent {
    private static final int MAX_LINES = 10;

    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();
    /** Newest first. */
    private final List<FormattedCharSequence> trimmedMessages = new ArrayList<>();
    public int rescales;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addClientSystemMessage(Component message) {
        messages.add(message);
        addMessageToDisplayQueue(message);
    }


    private void addMessageToDisplayQueue(Component message) {
        // Each message becomes one unwrapped line, unlike Minecraft, which splits it into several
        // lines to fit the chat width.
        trimmedMessages.add(0, Language.getInstance().getVisualOrder(message));
    }

    /** Rebuilds the wrapped lines, as after a change of width or of how names are shown. */
    public void rescaleChat() {
        rescales++;
        trimmedMessages.clear();
        for (Component message : messages) addMessageToDisplayQueue(message);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int y = graphics.guiHeight() - 48;
        for (int i = 0; i < Math.min(MAX_LINES, trimmedMessages.size()); i++, y -= 9) {
            graphics.text(minecraft.font, trimmedMessages.get(i), 4, y, 0xFFFFFFFF, true);
        }
    }
}
