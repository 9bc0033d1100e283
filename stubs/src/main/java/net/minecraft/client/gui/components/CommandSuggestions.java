// Stand-in for Minecraft's command suggestions: for a typed command, the online players' names that
// complete its last word, listed above the text field as plain strings.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class CommandSuggestions {
    private final Minecraft minecraft;
    private final EditBox input;

    public CommandSuggestions(Minecraft minecraft, EditBox input) {
        this.minecraft = minecraft;
        this.input = input;
    }

    public SuggestionsList showSuggestions() {
        String typed = input.getValue();
        String word = typed.substring(typed.lastIndexOf(' ') + 1).toLowerCase(Locale.ROOT);
        // Offers only the online players' names, unlike Minecraft, which asks the command
        // dispatcher for suggestions that fit the parsed command.
        List<String> names = minecraft.getConnection().getOnlinePlayers().stream().map(p -> p.getProfile().name())
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(word)).toList();
        return new SuggestionsList(typed, names);
    }

    public class SuggestionsList {
        private final String originalContents;
        private final List<String> suggestions;

        SuggestionsList(String originalContents, List<String> suggestions) {
            this.originalContents = originalContents;
            this.suggestions = suggestions;
        }

        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            int y = graphics.guiHeight() - 26 - 12 * suggestions.size();
            for (int i = 0; i < suggestions.size(); i++) {
                graphics.text(minecraft.font, suggestions.get(i), 5, y + 12 * i, 0xFFAAAAAA, true);
            }
        }
    }
}
