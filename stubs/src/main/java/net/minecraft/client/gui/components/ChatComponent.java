// Stand-in for Minecraft's chat: the messages received, newest last.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();
    public int rescales;

    public void addClientSystemMessage(Component message) { messages.add(message); }

    public List<Component> messages() { return messages; }

    /** Rebuilds the wrapped lines, as after a change of width or of how names are shown. */
    public void rescaleChat() { rescales++; }
}
