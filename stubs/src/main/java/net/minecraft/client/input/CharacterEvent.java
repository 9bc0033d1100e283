// Stand-in for Minecraft's typed-character event.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    /** Printable characters other than the section sign and DEL, as chat allows. */
    public boolean isAllowedChatCharacter() {
        return codepoint != 0xA7 && codepoint >= ' ' && codepoint != 127;
    }

    public String codepointAsString() { return Character.toString(codepoint); }
}
