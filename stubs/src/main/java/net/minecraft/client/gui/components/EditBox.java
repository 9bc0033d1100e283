// Stand-in for Minecraft's text field: the value typed, drawn as a plain string.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class EditBox {
    private final Font font;
    private final int x;
    private final int y;
    private String value = "";

    public EditBox(Font font, int x, int y) {
        this.font = font;
        this.x = x;
        this.y = y;
    }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the value, unlike Minecraft, which also draws the border and cursor.
        graphics.text(font, value, x + 4, y + 6, 0xFFE0E0E0, true);
    }
}
