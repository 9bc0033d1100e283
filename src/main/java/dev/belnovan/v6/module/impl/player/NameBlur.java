package dev.belnovan.v6.module.impl.player;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import org.jspecify.annotations.Nullable;

public final class NameBlur extends dev.belnovan.v6.module.Module {
    /**
     * Starting value of the polynomial hash; build and isName must both use it so their keys
     * match.
     */
    private static final long SEED = 1_125_899_906_842_597L;
    private static volatile @Nullable NameBlur instance;
    /**
     * Incremented by tick only when the map or tracked state actually changed.
     */
    private static int generation;

    private final BoolSetting chat = add(new BoolSetting("Chat", true));
    private final BoolSetting screen = add(new BoolSetting("On Screen", true));
    private final BoolSetting ah = add(new BoolSetting("Show In /ah", true));
    private final BoolSetting order = add(new BoolSetting("Show In /order", true));
    private final BoolSetting pay = add(new BoolSetting("Show In /pay", false));
    private final BoolSetting follow = add(new BoolSetting("Show In /follow", false));
    private final BoolSetting otherCommands = add(new BoolSetting("Show In Other Commands", false));

    /**
     * Replaced whole on each rebuild and never mutated. It is null when disabled, when there is no
     * connection, or when no other player qualifies.
     */
    private volatile @Nullable Long2ObjectOpenHashMap<String> names;
    private String lastState = "";
    /**
     * Counts ticks between periodic rebuilds; while enabled, a rebuild happens every 20th tick.
     */
    private int timer;

    /**
     * Nesting counters and the current suggestion text, all cleared at the start of each tick.
     */
    private static int typing;
    private static @Nullable String suggesting;
    private static int chatting;

    public NameBlur() {
        super("Name Blur", "Scrambles other players' names in chat and on screen", Category.PLAYER);
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    /**
     * Clamped at 0 so an extra off call cannot drive the count negative.
     */
    public static void typing(boolean on) {
        typing = Math.max(0, typing + (on ? 1 : -1));
    }

    public static void suggesting(@Nullable String typed) {
        suggesting = typed;
    }

    public static void chatting(boolean on) {
        chatting = Math.max(0, chatting + (on ? 1 : -1));
    }

    public static int generation() {
        return generation;
    }

    public static FormattedText text(@Nullable FormattedText text) {
        Long2ObjectOpenHashMap<String> n = wanted();
        if (n == null || text == null) return text;
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> output) {
                return text.visit(output);
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> output, Style style) {
                return text.visit((s, contents) -> {
                    int from = 0;
                    int i = 0;
                    int len = contents.length();
                    while (i < len) {
                        if (!nameChar(contents.charAt(i))) {
                            i++;
                            continue;
                        }
                        int start = i;
                        while (i < len && nameChar(contents.charAt(i))) i++;
                        // i is already past the run, so continuing cannot loop. An unmatched run
                        // stays in the pending text from `from` onward.
                        if (!isName(n, contents, start, i)) continue;
                        if (start > from) {
                            Optional<T> r = output.accept(s, contents.substring(from, start));
                            // A present Optional means the consumer asked to stop, so it is
                            // returned at once.
                            if (r.isPresent()) return r;
                        }
                        Optional<T> r = output.accept(s.withObfuscated(true), contents.substring(start, i));
                        if (r.isPresent()) return r;
                        from = i;
                    }
                    // Flushes whatever follows the last name.
                    return from < len ? output.accept(s, contents.substring(from)) : Optional.empty();
                }, style);
            }
        };
    }

    /**
     * Marks names in a §-coded string, allocating the builder only on the first match and
     * otherwise returning the input itself.
     */
    public static String string(@Nullable String text) {
        Long2ObjectOpenHashMap<String> n = wanted();
        // A string shorter than 3 characters cannot hold a 3-character name.
        if (n == null || text == null || text.length() < 3) return text;
        StringBuilder out = null;
        int copied = 0;
        // Last colour code seen, restored after each obfuscated name
        String colour = "§r";
        int i = 0;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            // Skips each code pair so its letter is not read as part of a word. Only colour codes
            // and §r update colour; codes such as §l are skipped and not remembered.
            if (c == '§' && i + 1 < len) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if (code >= '0' && code <= '9' || code >= 'a' && code <= 'f' || code == 'r')
                    colour = "§" + code;
                i += 2;
                continue;
            }
            if (!nameChar(c)) {
                i++;
                continue;
            }
            int start = i;
            while (i < len && nameChar(text.charAt(i))) i++;
            if (!isName(n, text, start, i)) continue;
            if (out == null) out = new StringBuilder(len + 16);
            // "§aSteve wins" becomes "§a§kSteve§a wins". The restored colour ends the §k for the
            // text that follows.
            out.append(text, copied, start).append("§k").append(text, start, i).append(colour);
            copied = i;
        }
        return out == null ? text : out.append(text, copied, len).toString();
    }

    /**
     * Order of precedence: any typing disables blurring; then an active suggestion applies the
     * per-command rules; then chat uses the Chat toggle; otherwise the On Screen toggle decides.
     */
    private static @Nullable Long2ObjectOpenHashMap<String> wanted() {
        NameBlur m = instance();
        if (m == null || !m.isEnabled() || m.names == null || typing > 0) return null;
        if (suggesting != null) return m.showsFor(suggesting) ? null : m.names;
        if (chatting > 0) return m.chat.enabled() ? m.names : null;
        return m.screen.enabled() ? m.names : null;
    }

    /**
     * True means names stay visible. Input that is not a command always shows them. For example,
     * "/pay Steve 10" yields the command pay.
     */
    private boolean showsFor(String typed) {
        String t = typed.strip();
        if (!t.startsWith("/")) return true;

        int space = t.indexOf(' ');
        String command = (space < 0 ? t.substring(1) : t.substring(1, space)).toLowerCase(Locale.ROOT);
        return switch (command) {
            case "ah", "auction", "auctionhouse" -> ah.enabled();
            case "order", "orders" -> order.enabled();
            case "pay" -> pay.enabled();
            case "follow" -> follow.enabled();
            default -> otherCommands.enabled();
        };
    }

    private static boolean isName(Long2ObjectOpenHashMap<String> n, String text, int start, int end) {
        int length = end - start;
        // Matches the length range build accepts, so words of other lengths never reach the map.
        if (length < 3 || length > 16) return false;
        // Same case-insensitive hash as build(); the region match guards against collisions
        long h = SEED;
        for (int i = start; i < end; i++) h = 31 * h + Character.toLowerCase(text.charAt(i));
        String name = n.get(h);
        return name != null && name.length() == length && text.regionMatches(true, start, name, 0, length);
    }

    private static boolean nameChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_';
    }

    /**
     * Looks the module up from ModuleManager on first use and caches it.
     */
    private static @Nullable NameBlur instance() {
        NameBlur m = instance;
        if (m == null) instance = m = ModuleManager.INSTANCE.get(NameBlur.class);
        return m;
    }

    private void tick(Minecraft mc) {
        // Only the registered instance processes ticks, so a second constructed module's listener
        // does nothing.
        if (instance() != this) return;
        typing = 0;
        suggesting = null;
        chatting = 0;

        String self = mc.getUser() != null ? mc.getUser().getName() : "";
        // A change in enabled state, a toggle or the local user's name forces an immediate
        // rebuild.
        String state = isEnabled() + "|" + chat.enabled() + "|" + screen.enabled() + "|" + self;
        boolean changed = !state.equals(lastState);
        // If nothing changed, a disabled module skips the rebuild; an enabled one rebuilds only on
        // every 20th tick.
        if (!changed && (!isEnabled() || ++timer < 20)) return;
        timer = 0;

        Long2ObjectOpenHashMap<String> fresh = isEnabled() ? build(mc, self) : null;
        Long2ObjectOpenHashMap<String> old = names;
        names = fresh;

        // Bumps generation only on a real difference: the size is checked first, then full
        // equality.
        if (changed || (fresh == null ? 0 : fresh.size()) != (old == null ? 0 : old.size())
                || fresh != null && !fresh.equals(old)) {
            generation++;
            lastState = state;
            // Rescales chat so its existing lines are laid out again with the new map.
            if (mc.gui != null) mc.gui.hud.getChat().rescaleChat();
        }
    }

    private static @Nullable Long2ObjectOpenHashMap<String> build(Minecraft mc, String self) {
        ClientPacketListener connection = mc.getConnection();
        if (connection == null) return null;

        Long2ObjectOpenHashMap<String> out = new Long2ObjectOpenHashMap<>();
        for (PlayerInfo info : connection.getOnlinePlayers()) {
            String name = info.getProfile().name();
            if (name == null || name.length() < 3 || name.length() > 16 || name.equalsIgnoreCase(self))
                continue;

            String lower = name.toLowerCase(Locale.ROOT);
            long h = SEED;
            // The key is hashed from the lowercase name. Two names with the same hash keep only
            // the later one.
            for (int i = 0; i < lower.length(); i++) h = 31 * h + lower.charAt(i);
            out.put(h, lower);
        }
        return out.isEmpty() ? null : out;
    }
}
