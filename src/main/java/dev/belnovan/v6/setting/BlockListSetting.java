package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.belnovan.v6.gui.util.Hsv;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * An ordered list of blocks with an assigned render color per entry. Colors default to a
 * family color picked by keyword in the block id (coal → grey, diamond → cyan, …), otherwise to
 * a color from a palette walk. Per-entry colors persist as a JSON object
 * {@code {blockId: "#AARRGGBB"}}; the legacy plain-array form is still accepted.
 *
 * <p>{@link #version()} bumps whenever the block set changes or the list is loaded or replaced.
 */
public final class BlockListSetting extends Setting<Set<Block>> {

    /**
     * The first match in list order wins, so "nether_gold" must stay ahead of "gold", and every id
     * containing "diamond" takes the diamond color.
     */
    private static final List<Map.Entry<String, Integer>> THEMED = List.of(
            Map.entry("ancient_debris", 0xFFD0784A),
            Map.entry("diamond", 0xFF3CDCFF),
            Map.entry("emerald", 0xFF2EE87A),
            Map.entry("nether_gold", 0xFFFFC23C),
            Map.entry("gold", 0xFFFFD84A),
            Map.entry("iron", 0xFFE8B896),
            Map.entry("copper", 0xFFFF8A4C),
            Map.entry("redstone", 0xFFFF3B3B),
            Map.entry("lapis", 0xFF3C6CFF),
            Map.entry("coal", 0xFF9A9AA8),
            Map.entry("quartz", 0xFFF4EEE4),
            Map.entry("amethyst", 0xFFB46CFF),
            Map.entry("spawner", 0xFFFF4CD2),
            Map.entry("shulker_box", 0xFFC78CFF),
            Map.entry("chest", 0xFFFFA53C),
            Map.entry("barrel", 0xFFC8915A),
            Map.entry("portal", 0xFF8A4CFF),
            Map.entry("obsidian", 0xFF6A4CB4)
    );

    /** Per-block colors, insertion-ordered. */
    private final Map<Block, Integer> colors = new LinkedHashMap<>();
    private int version;

    public BlockListSetting(String name, Block... defaults) {
        super(name, Collections.unmodifiableSet(new LinkedHashSet<>(List.of(defaults))));
        // The default is a frozen copy, and the live value is a separate mutable set filled
        // through add. Edits never reach the default, and each default block gets a color.
        this.value = new LinkedHashSet<>();
        for (Block block : defaults) add(block);
    }

    public boolean contains(Block block) {
        return value.contains(block);
    }

    private void add(Block block) {
        // Colors are assigned only to newly inserted blocks, and computeIfAbsent keeps any color
        // that survived from before.
        if (value.add(block)) colors.computeIfAbsent(block, this::suggestColor);
    }

    public void toggle(Block block) {
        if (value.contains(block)) {
            value.remove(block);
            colors.remove(block);
        } else {
            add(block);
        }
        version++;
    }

    public void clear() {
        value.clear();
        colors.clear();
        version++;
    }

    @Override
    public void set(Set<Block> blocks) {
        value = new LinkedHashSet<>();
        // Pruning before re-adding keeps existing colors for blocks still present, and lets
        // suggestColor count only the survivors.
        colors.keySet().retainAll(blocks);
        for (Block block : blocks) add(block);
        version++;
    }

    public int color(Block block) {
        Integer color = colors.get(block);
        // Blocks not in the list report opaque white.
        return color != null ? color : 0xFFFFFFFF;
    }

    public void setColor(Block block, int argb) {
        // Recoloring a block outside the list is ignored, so colors never holds a block absent
        // from value.
        if (value.contains(block)) {
            colors.put(block, argb);
        }
    }

    /** Increments on add/remove/clear/set/load; recoloring does not change it. */
    public int version() {
        return version;
    }

    /**
     * Entry color: keyword match → that family's color (deepslate variants darkened);
     * otherwise a golden-ratio hue walk indexed by the current entry count.
     */
    private int suggestColor(Block block) {
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);
        String path = key == null ? "" : key.getPath().toLowerCase(Locale.ROOT);
        Integer base = null;
        for (Map.Entry<String, Integer> themed : THEMED) {
            if (path.contains(themed.getKey())) {
                base = themed.getValue();
                break;
            }
        }

        int candidate;
        if (base != null) {
            // Deepslate variants scale each channel by 0.72, e.g. diamond 0xFF3CDCFF becomes
            // 0xFF2B9EB8.
            candidate = path.startsWith("deepslate_") ? shade(base, 0.72F) : base;
        } else {
            // Runs before the new entry is stored, so the index equals the number of entries
            // already colored.
            candidate = paletteColor(colors.size());
        }
        // A color already used by another entry moves along the palette walk (at most 64 steps).
        for (int attempt = 0; colors.containsValue(candidate) && attempt < 64; attempt++) {
            // If all 64 steps collide, the last candidate is returned even though another entry
            // already uses it.
            candidate = paletteColor(colors.size() + attempt + 1);
        }
        return candidate;
    }

    /** Golden-ratio hue walk — consecutive indices land far apart on the hue wheel. */
    private static int paletteColor(int index) {
        // Index 0 gives hue 0.93 and index 1 gives 0.548 (1.548 mod 1). Saturation alternates 0.72
        // for even and 0.58 for odd indices, and brightness is always full.
        float hue = (0.93F + index * 0.618034F) % 1.0F;
        float sat = index % 2 == 0 ? 0.72F : 0.58F;
        // The top byte is forced to 0xFF, so palette colors are always opaque.
        return 0xFF000000 | Hsv.toRgb(hue, sat, 1.0F);
    }

    private static int shade(int argb, float factor) {
        int r = Math.round(((argb >> 16) & 0xFF) * factor);
        int g = Math.round(((argb >> 8) & 0xFF) * factor);
        int b = Math.round((argb & 0xFF) * factor);
        // Alpha passes through unchanged, and a factor between 0 and 1 keeps every channel within
        // 0..255.
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        for (Block block : value) {
            Identifier key = BuiltInRegistries.BLOCK.getKey(block);
            if (key != null) {
                // Eight uppercase hex digits in AARRGGBB order, e.g. "#FF3CDCFF". Blocks with no
                // registry key are left out.
                object.addProperty(key.toString(), String.format(Locale.ROOT, "#%08X", color(block)));
            }
        }
        return object;
    }

    @Override
    public void fromJson(JsonElement json) {
        value = new LinkedHashSet<>();
        colors.clear();
        if (json.isJsonArray()) {
            // Legacy format: a plain list of block ids. Colors are suggested fresh.
            for (JsonElement element : json.getAsJsonArray()) {
                Block block = lookup(element.getAsString());
                if (block != null) add(block);
            }
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Block block = lookup(entry.getKey());
                if (block == null) continue;
                // Added directly rather than through add, so the stored color is kept instead of a
                // suggestion.
                value.add(block);
                try {
                    // Parsed as a long because values with alpha at 0x80 or above exceed int
                    // range; the cast keeps the low 32 bits. A non-string or malformed value falls
                    // back to a suggested color.
                    colors.put(block, (int) Long.parseLong(entry.getValue().getAsString().replace("#", ""), 16));
                } catch (RuntimeException e) {
                    colors.put(block, suggestColor(block));
                }
            }
        }
        // Any other JSON type leaves the list empty, and the version still advances.
        version++;
    }

    private static Block lookup(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) return null;
        // Unparseable ids and ids with no registered block yield null, which callers skip.
        return BuiltInRegistries.BLOCK.get(identifier).map(Holder::value).orElse(null);
    }
}
