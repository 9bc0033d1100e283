// The example start of the stand-in game: runs the client with the mods on the class path and reads
// standard input as the player's keyboard and mouse, one command a line.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Main {
    private static final String HELP = """
            Commands, one a line (keys by GLFW name, e.g. RIGHT_SHIFT, ESCAPE, K; GUI coordinates 640x360):
              press KEY | release KEY | tap KEY     a key down, up, or both
              type TEXT                             type characters
              move X Y                              move the mouse
              click [left|right|middle]             click a mouse button (down, up: hold and let go)
              down [BUTTON] | up [BUTTON]
              scroll N                              scroll the wheel N notches (negative: down)
              tick [N]                              run N game ticks (1 by default), a frame each
              text                                  print the text the last frame drew, with its place
              quit                                  close the game""";

    private Main() {}

    public static void main(String[] args) throws IOException {
        Client.start();
        Client.tick(1);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            try {
                switch (words[0].toLowerCase(Locale.ROOT)) {
                    case "" -> {}
                    case "press" -> Client.press(key(arg));
                    case "release" -> Client.release(key(arg));
                    case "tap" -> Client.tap(key(arg));
                    case "type" -> Client.type(arg);
                    case "move" -> {
                        String[] xy = arg.split("\\s+");
                        Client.moveMouse(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
                    }
                    case "click" -> Client.click(button(arg));
                    case "down" -> Client.mouseDown(button(arg));
                    case "up" -> Client.mouseUp(button(arg));
                    case "scroll" -> Client.scroll(Double.parseDouble(arg));
                    case "tick" -> Client.tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
                    case "text" -> print(Client.frame().texts);
                    case "quit" -> {
                        Client.stop();
                        System.out.println("Bye");
                        return;
                    }
                    default -> System.out.println("Unknown command: " + words[0]);
                }
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                System.out.println("Can't read that: " + e.getMessage());
            }
        }
        Client.stop();
    }

    private static int key(String name) {
        int code = InputConstants.codeOf(name.trim());
        if (code < 0) throw new IllegalArgumentException("no key " + name);
        return code;
    }

    private static int button(String name) {
        return switch (name.trim().toLowerCase(Locale.ROOT)) {
            case "", "left" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> throw new IllegalArgumentException("no button " + name);
        };
    }

    /** Each piece of text with where it was drawn, joining a word drawn glyph by glyph. */
    private static void print(List<GuiGraphicsExtractor.Text> texts) {
        StringBuilder word = new StringBuilder();
        GuiGraphicsExtractor.Text first = null;
        for (GuiGraphicsExtractor.Text text : texts) {
            boolean glyph = text.text().codePointCount(0, text.text().length()) == 1;
            if (first != null && (!glyph || !word.isEmpty() && text.x() < first.x())) {
                line(word.toString(), first);
                word.setLength(0);
                first = null;
            }
            if (glyph) {
                if (first == null) first = text;
                word.append(text.text());
            } else {
                line(text.text(), text);
            }
        }
        if (first != null) line(word.toString(), first);
    }

    private static void line(String text, GuiGraphicsExtractor.Text at) {
        System.out.printf(Locale.ROOT, "  %-40s at %.0f, %.0f%n", text, at.x(), at.y());
    }
}
