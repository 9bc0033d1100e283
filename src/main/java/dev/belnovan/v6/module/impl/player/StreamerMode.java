/*
 * Hides your own name and, optionally, other online players' names, masks position lines on the
 * debug screen, and scrambles one chosen name in chat; it also owns three blur modules and exposes
 * their settings. A client-tick handler rebuilds an immutable Names table when a settings snapshot
 * changes, or every 20 ticks while scanning for others. After a rebuild it bumps a static
 * generation counter and asks the chat to rescale. Static entry points (hide, blurInChat,
 * debugScreen) reach the module through an instance cached from ModuleManager and read whichever
 * table was last published through the volatile field.
 */
package dev.belnovan.v6.module.impl.player;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.KeybindSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.Setting;
import dev.belnovan.v6.setting.TextSetting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class StreamerMode extends dev.belnovan.v6.module.Module {

    /** How other players' names are shown. */
    private static final String OTHERS_ALIAS = "Player";

    private final BoolSetting hideName = add(new BoolSetting("Hide Name", true));
    /**
     * The selected option text itself becomes the replacement for your name, because build()
     * passes showAs.get() in as selfAlias.
     */
    private final ModeSetting showAs =
            add(new ModeSetting("Show As", "You", "You", "Me", "Player", "Hidden"));
    private final BoolSetting hideOthers = add(new BoolSetting("Hide Others", false));
    private final BoolSetting hideCoords = add(new BoolSetting("Hide Coords", true));
    /**
     * An empty or whitespace-only value turns off chat scrambling in blurInChat.
     */
    private final TextSetting blurName = add(new TextSetting("Blur Name", "", 32, "Type a name"));

    private final BoolSetting scoreboardOn = add(new BoolSetting("Scoreboard Blur", true));
    /**
     * part() copies the blur's settings into this module's list; the blur's own enabled state is
     * then driven by syncParts().
     */
    private final ScoreboardBlur scoreboard = part(new ScoreboardBlur(), scoreboardOn);

    private final BoolSetting hotbarOn = add(new BoolSetting("Hotbar Blur", false));
    private final HotbarBlur hotbar = part(new HotbarBlur(), hotbarOn);

    private final BoolSetting inventoryOn = add(new BoolSetting("Inventory Blur", false));
    private final InventoryBlur inventory = part(new InventoryBlur(), inventoryOn);

    public StreamerMode() {
        super("Streamer Mode", "Hides your name, coordinates and more on screen", Category.PLAYER);
        showAs.visibleWhen(hideName::enabled);
        showAs.indent();
        scoreboardOn.setLabel("Blur Sidebar");
        hotbarOn.setLabel("Blur Hotbar");
        inventoryOn.setLabel("Blur Inventory");
        // Every constructed instance registers a tick handler, but tick() returns early unless
        // this is the instance the registry hands back.
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    /** A nested blur shows only while the toggle for it is on, indented beneath it. */
    private <M extends dev.belnovan.v6.module.Module> M part(M blur, BoolSetting on) {
        // Keybind settings are left out, and every other setting is added as the same object, so
        // changing it here changes the nested blur directly.
        for (Setting<?> s : blur.settings()) {
            if (s instanceof KeybindSetting) continue;
            s.alsoVisibleWhen(on::enabled);
            s.indent();
            add(s);
        }
        return blur;
    }

    /** The three blurs are real modules, enabled only while this one and their toggle are on. */
    private void syncParts() {
        // This runs on enable, on disable and on every tick, so flipping a toggle takes effect
        // within one tick.
        scoreboard.setEnabled(isEnabled() && scoreboardOn.enabled());
        hotbar.setEnabled(isEnabled() && hotbarOn.enabled());
        inventory.setEnabled(isEnabled() && inventoryOn.enabled());
    }

    @Override protected void onEnable() { syncParts(); }

    @Override protected void onDisable() { syncParts(); }

    /**
     * Returns the text unchanged when the module is off, the text is null or the blur name is
     * blank; only the styled visit is rewritten, and the plain visit passes text through
     * untouched.
     */
    public static FormattedText blurInChat(FormattedText text) {
        StreamerMode m = instance();
        if (m == null || !m.isEnabled() || text == null) return text;
        String name = m.blurName.get().strip();
        if (name.isEmpty()) return text;

        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return text.visit(consumer);
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return text.visit((s, contents) -> {
                    int from = 0;
                    int at = find(contents, name, 0);
                    while (at >= 0) {
                        if (at > from) {
                            Optional<T> r = consumer.accept(s, contents.substring(from, at));
                            // A present result from the consumer means stop, so it is returned at
                            // once and the rest of the segment is never visited.
                            if (r.isPresent()) return r;
                        }
                        // Same colours, the obfuscated flag on. Vanilla then swaps
                        // the glyphs every frame, so it renders as scrambled text.
                        Optional<T> r = consumer.accept(s.withObfuscated(true),
                                contents.substring(at, at + name.length()));
                        if (r.isPresent()) return r;
                        from = at + name.length();
                        at = find(contents, name, from);
                    }
                    // The tail is emitted only when something is left; a segment that ends on a
                    // match returns empty and lets the visit continue.
                    return from < contents.length() ? consumer.accept(s, contents.substring(from)) : Optional.empty();
                }, style);
            }
        };
    }

    /**
     * A case-insensitive find that will not match inside a longer word — blurring
     * "john" must not match inside "johnny".
     */
    static int find(String text, String name, int fromIndex) {
        // The caller must pass a non-empty name, since an empty one would match at fromIndex every
        // time; blurInChat returns early on a blank name. Boundaries use nameChar, so "@john:"
        // matches "john" but "john_1" does not.
        int n = name.length();
        for (int i = fromIndex; i + n <= text.length(); i++) {
            if (!text.regionMatches(true, i, name, 0, n)) continue;
            boolean boundedBefore = i == 0 || !nameChar(text.charAt(i - 1));
            boolean boundedAfter = i + n == text.length() || !nameChar(text.charAt(i + n));
            if (boundedBefore && boundedAfter) return i;
        }
        return -1;
    }

    /**
     * The same seed starts both hash() and the inline hash in Names.apply, so hashes built from
     * the roster compare equal to hashes of words found in text.
     */
    private static final long SEED = 1125899906842597L;

    /** Current name table; rebuilt on the client tick when settings or the roster change. */
    private volatile @Nullable Names names;

    /** Bumped whenever the name table changes, so cached rewritten text can be refreshed. */
    private static volatile int generation;

    /** Settings snapshot from the last rebuild, compared to know when to refresh. */
    private String lastState = "";

    /**
     * Counts ticks toward the next scan of other players, and is reset on any rebuild.
     */
    private int timer;

    /**
     * Null text, a disabled module or an empty table all return the input unchanged.
     */
    public static String hide(String text) {
        Names n = active();
        return n == null || text == null ? text : n.apply(text);
    }

    /**
     * Both visit forms rewrite each segment on its own, so a name split across two segments is not
     * replaced.
     */
    public static FormattedText hide(FormattedText text) {
        Names n = active();
        if (n == null || text == null) return text;
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return text.visit(contents -> consumer.accept(n.apply(contents)));
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return text.visit((s, contents) -> consumer.accept(s, n.apply(contents)), style);
            }
        };
    }

    /**
     * Lets callers holding rewritten text tell whether the name table changed since they built it.
     */
    public static int generation() {
        return generation;
    }

    /**
     * The displayer is wrapped only while the module and "Hide Coords" are both on; otherwise the
     * original is returned.
     */
    public static DebugScreenDisplayer debugScreen(DebugScreenDisplayer displayer) {
        StreamerMode m = instance();
        return m == null || !m.isEnabled() || !m.hideCoords.enabled()
                ? displayer : new HiddenPosition(displayer);
    }

    private static @Nullable Names active() {
        StreamerMode m = instance();
        // Even while enabled this can be null, because build() returns null when there is nothing
        // to hide.
        return m != null && m.isEnabled() ? m.names : null;
    }

    private static @Nullable StreamerMode instance() {
        // Looked up from the module registry once and then cached.
        StreamerMode m = instance;
        if (m == null) {
            // If the registry returns null, nothing is cached and the lookup repeats on the next
            // call.
            m = ModuleManager.INSTANCE.get(StreamerMode.class);
            instance = m;
        }
        return m;
    }

    private static volatile @Nullable StreamerMode instance;

    private void tick(Minecraft mc) {
        // Only the registered instance does the work.
        if (instance() != this) return;
        // Uses the session user's name, or an empty string when there is no user; build() treats
        // anything shorter than 3 characters as "don't hide".
        String self = mc.getUser() != null ? mc.getUser().getName() : "";

        // Keep the nested blurs in step with their toggles.
        syncParts();

        // The roster is not part of this snapshot; player joins and leaves are picked up by the
        // periodic scan instead.
        String state = isEnabled() + "|" + hideName.enabled() + "|" + showAs.get()
                + "|" + hideOthers.enabled() + "|" + self + "|" + blurName.get();
        boolean changed = !state.equals(lastState);

        // Others are scanned for once a second, not twenty times.
        boolean scan = isEnabled() && hideOthers.enabled() && ++timer >= 20;
        if (!changed && !scan) return;
        timer = 0;

        // While disabled the table is set to null, so every static entry point passes text through
        // unchanged.
        Names fresh = isEnabled() ? build(mc, self) : null;
        Names old = names;
        names = fresh;

        // The others key is a sum of per-name terms, so it does not depend on order: a rescan that
        // finds the same players gives the same key and leaves generation alone.
        if (changed || (fresh == null ? 0 : fresh.othersKey) != (old == null ? 0 : old.othersKey)) {
            generation++;
        }
        if (changed) {
            lastState = state;
            // Only a settings change triggers a chat rescale, so messages already shown are laid
            // out again under the new settings.
            if (mc.gui != null) mc.gui.hud.getChat().rescaleChat();
        }
    }

    private Names build(Minecraft mc, String self) {
        // Your name is hidden only when "Hide Name" is on and it has at least 3 characters, which
        // matches the shortest word that apply() considers.
        String selfLower = hideName.enabled() && self.length() >= 3 ? self.toLowerCase(Locale.ROOT) : null;
        Long2ObjectOpenHashMap<String> others = null;
        long key = 0;

        ClientPacketListener connection = mc.getConnection();
        if (hideOthers.enabled() && connection != null) {
            others = new Long2ObjectOpenHashMap<>();
            for (PlayerInfo info : connection.getOnlinePlayers()) {
                String name = info.getProfile().name();
                // Names outside 3 to 16 characters are skipped because apply() never looks up
                // words of those lengths, and your own name is skipped so it always gets
                // selfAlias.
                if (name == null || name.length() < 3 || name.length() > 16) continue;
                if (name.equalsIgnoreCase(self)) continue;
                String lower = name.toLowerCase(Locale.ROOT);
                long h = hash(lower, 0, lower.length());
                // The key changes only when a hash is new; a repeated name adds nothing, and a
                // different name with the same hash replaces the first in the map without changing
                // the key.
                if (others.put(h, lower) == null) key += h * 31L + 7L;
            }
        }

        // Returning null here means there is nothing to hide, and tick() stores it as "no table".
        if (selfLower == null && (others == null || others.isEmpty())) return null;
        return new Names(selfLower, selfLower == null ? 0 : hash(selfLower, 0, selfLower.length()),
                showAs.get(), others, key);
    }

    /** Case-insensitive polynomial hash (multiplier 31) over the given range. */
    static long hash(CharSequence s, int start, int length) {
        // Long arithmetic wraps on overflow, and apply() repeats this loop inline with the same
        // seed and multiplier so its word hashes match.
        long h = SEED;
        for (int i = start; i < start + length; i++) {
            h = h * 31 + Character.toLowerCase(s.charAt(i));
        }
        return h;
    }

    /**
     * Only ASCII letters, digits and underscore count, so any other character, including non-ASCII
     * letters, acts as a word boundary.
     */
    private static boolean nameChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9') || c == '_';
    }

    /**
     * Built on the client tick and read while rendering; not modified after construction.
     */
    record Names(String self, long selfHash, String selfAlias,
                 Long2ObjectOpenHashMap<String> others, long othersKey) {

        /**
         * Replaces whole-word occurrences of your own name and, when enabled, other
         * players' names in {@code text}. Only allocates when it finds one.
         */
        String apply(String text) {
            int len = text.length();
            // Text shorter than 3 characters cannot hold a name of the accepted length, so it is
            // returned as is.
            if (len < 3) return text;
            StringBuilder out = null;
            int copied = 0;
            int i = 0;
            while (i < len) {
                char c = text.charAt(i);
                // Skip formatting codes: the section sign and the code after it.
                if (c == '§') { i += 2; continue; }
                if (!nameChar(c)) { i++; continue;  }

                int start = i;
                long h = SEED;
                while (i < len && nameChar(text.charAt(i))) {
                    h = h * 31 + Character.toLowerCase(text.charAt(i));
                    i++;
                }
                int length = i - start;
                // Whole words only: a 20-character word is skipped entirely, even if it contains a
                // hidden name.
                if (length < 3 || length > 16) continue;

                // Compared on every hit, because a 64-bit hash is allowed to be wrong.
                String replacement = null;
                // Your own name is checked before others, so it always gets selfAlias rather than
                // "Player".
                if (self != null && h == selfHash && length == self.length()
                        && text.regionMatches(true, start, self, 0, length)) {
                    replacement = selfAlias;
                } else if (others != null) {
                    String other = others.get(h);
                    if (other != null && other.length() == length
                            && text.regionMatches(true, start, other, 0, length)) {
                        replacement = OTHERS_ALIAS;
                    }
                }
                if (replacement == null) continue;

                // "copied" marks the end of the last replaced word: for "hi Steve!" with alias
                // "You", the builder holds "hi You" with copied = 8, and the final append gives
                // "hi You!".
                if (out == null) out = new StringBuilder(len + 8);
                out.append(text, copied, start).append(replacement);
                copied = i;
            }
            return out == null ? text : out.append(text, copied, len).toString();
        }
    }

    // ---- Coordinates ----------------------------------------------------

    private static final class HiddenPosition implements DebugScreenDisplayer {
        /**
         * Every debug line passes through filter(); a null result drops the line, and any other
         * result is forwarded.
         */
        private final DebugScreenDisplayer inner;

        HiddenPosition(DebugScreenDisplayer inner) {
            this.inner = inner;
        }

        @Override
        public void addPriorityLine(String line) {
            String kept = filter(line);
            if (kept != null) inner.addPriorityLine(kept);
        }

        @Override
        public void addLine(String line) {
            String kept = filter(line);
            if (kept != null) inner.addLine(kept);
        }

        @Override
        public void addToGroup(Identifier group, Collection<String> lines) {
            // Drop the hidden lines and pass the rest on as one group.
            List<String> kept = new ArrayList<>(lines.size());
            for (String line : lines) {
                String k = filter(line);
                if (k != null) kept.add(k);
            }
            // The group is still forwarded when every line was dropped, but as an empty list.
            inner.addToGroup(group, kept);
        }

        @Override
        public void addToGroup(Identifier group, String line) {
            String kept = filter(line);
            if (kept != null) inner.addToGroup(group, kept);
        }
    }

    /**
     * Masks the position lines of the debug screen; returns null to drop a line.
     */
    static @Nullable String filter(String line) {
        // Returns null for a null line. XYZ, Block and Chunk lines become fixed text without
        // formatting, and Section-relative lines are dropped. Targeted lines are cut at the first
        // colon of the original line, so "Targeted Block: 10, 64, -3" becomes "Targeted Block" and
        // any leading formatting codes are kept.
        if (line == null) return null;
        // Lines may carry formatting codes; match on the plain text.
        String plain = ChatFormatting.stripFormatting(line);
        if (plain == null) return line;
        if (plain.startsWith("XYZ:")) return "XYZ: Hidden";
        if (plain.startsWith("Block:")) return "Block: Hidden";
        if (plain.startsWith("Chunk:")) return "Chunk: Hidden";
        if (plain.startsWith("Section-relative:")) return null;
        if (plain.startsWith("Targeted Block:") || plain.startsWith("Targeted Fluid:")) {
            return line.substring(0, line.indexOf(':'));
        }
        return line;
    }
}
