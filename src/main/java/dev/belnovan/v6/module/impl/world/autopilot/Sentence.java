package dev.belnovan.v6.module.impl.world.autopilot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * Reads the Custom Task text into tasks, run in order. Parts are joined by "then":
 * <ul>
 * <li>mine [amount] block [and block ...]: with no amount it mines forever</li>
 * <li>go to x y z, go to x z (any height), go to y n, go to surface</li>
 * <li>follow player</li>
 * <li>tunnel [north|south|east|west|ahead|right|back|left] [length]: until a structure block
 * comes into range, or the length is dug</li>
 * </ul>
 * "stop" on its own stops the pilot.
 */
final class Sentence {

    private Sentence() {
    }

    /** Only one of these holds: stop, an error to show, or the tasks. */
    record Result(boolean stop, @Nullable String error, List<Task> tasks) {
    }

    static Result parse(String text, Set<Block> structures, int range) {
        if (text.isBlank()) return new Result(false, "Type a task in Custom Task first", List.of());
        if (text.trim().equalsIgnoreCase("stop")) return new Result(true, null, List.of());

        // Commas stand apart as words, so "mine iron, gold" and "go to 0, 64, 0" both read.
        String[] words = text.replace(",", " , ").trim().split("\\s+");
        List<Task> tasks = new ArrayList<>();
        List<String> part = new ArrayList<>();
        for (int i = 0; i <= words.length; i++) {
            if (i < words.length && !words[i].equalsIgnoreCase("then")) {
                part.add(words[i]);
                continue;
            }
            String error = read(part, structures, range, tasks);
            if (error != null) return new Result(false, error, List.of());
            part.clear();
        }
        return new Result(false, null, tasks);
    }

    /** Adds the task one part asks for; returns what could not be read, or null. */
    private static @Nullable String read(List<String> part, Set<Block> structures, int range, List<Task> out) {
        if (part.isEmpty()) return "Put a task on each side of \"then\"";
        String said = String.join(" ", part).replace(" ,", ",");
        String verb = part.getFirst().toLowerCase(Locale.ROOT);
        List<String> rest = part.subList(1, part.size());
        if (verb.equals("mine")) return mine(rest, said, out);

        // Only mine uses commas; elsewhere they are left out.
        List<String> args = new ArrayList<>(rest);
        args.removeIf(","::equals);
        if (verb.equals("go") && !args.isEmpty() && args.getFirst().equalsIgnoreCase("to")) {
            return go(args.subList(1, args.size()), said, out);
        }
        if (verb.equals("goto")) return go(args, said, out);
        if (verb.equals("follow")) {
            // Player names have no spaces.
            if (args.size() != 1) return "Can't read \"" + said + "\": follow <player>";
            out.add(new FollowTask(args.getFirst()));
            return null;
        }
        if (verb.equals("tunnel")) return tunnel(args, said, structures, range, out);
        return "Can't read \"" + said + "\": start with mine, go to, follow or tunnel";
    }

    private static @Nullable String mine(List<String> args, String said, List<Task> out) {
        String usage = "Can't read \"" + said + "\": mine [amount] <block>";
        // 0 is what MineTask takes for no limit.
        int amount = 0;
        Integer n = args.isEmpty() ? null : number(args.getFirst());
        if (n != null) {
            if (n < 1) return usage;
            amount = n;
            args = args.subList(1, args.size());
        }

        // "and" and commas part the names; the words of one name join with "_", as in ids.
        Set<Block> blocks = new LinkedHashSet<>();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i <= args.size(); i++) {
            String word = i < args.size() ? args.get(i).toLowerCase(Locale.ROOT) : ",";
            if (!word.equals(",") && !word.equals("and")) {
                if (!name.isEmpty()) name.append('_');
                name.append(word);
                continue;
            }
            if (name.isEmpty()) continue;
            Set<Block> named = blocks(name.toString());
            if (named.isEmpty()) return "No block called \"" + name.toString().replace('_', ' ') + "\"";
            blocks.addAll(named);
            name.setLength(0);
        }
        if (blocks.isEmpty()) return usage;
        out.add(new MineTask(blocks, MineTask.nameOf(blocks), amount));
        return null;
    }

    /**
     * The blocks a name stands for: an ore with its deepslate twin ("iron", "iron ore"), a Nether
     * ore ("quartz"), else the block of that id. A plural is read as its singular.
     */
    private static Set<Block> blocks(String name) {
        String ore = name.endsWith("_ore") ? name : name + "_ore";
        Set<Block> found = new LinkedHashSet<>();
        add(found, ore);
        add(found, "deepslate_" + ore);
        if (found.isEmpty()) add(found, "nether_" + ore);
        if (found.isEmpty()) add(found, name);
        if (found.isEmpty() && name.endsWith("s")) return blocks(name.substring(0, name.length() - 1));
        return found;
    }

    private static void add(Set<Block> found, String id) {
        // Unparseable ids and ids with no block add nothing.
        Identifier key = Identifier.tryParse(id);
        if (key != null) BuiltInRegistries.BLOCK.get(key).map(Holder::value).ifPresent(found::add);
    }

    private static @Nullable String go(List<String> args, String said, List<Task> out) {
        List<Integer> at = new ArrayList<>();
        for (String word : args) {
            Integer n = number(word);
            if (n == null) break;
            at.add(n);
        }
        boolean numbers = at.size() == args.size();
        String place = String.join(" ", args).toLowerCase(Locale.ROOT);

        if (numbers && at.size() == 3) {
            int x = at.get(0), y = at.get(1), z = at.get(2);
            out.add(new GotoTask(c -> new Goal.Block(x, y, z), x + " " + y + " " + z));
        } else if (numbers && at.size() == 2) {
            int x = at.get(0), z = at.get(1);
            out.add(new GotoTask(c -> new Goal.Column(x, z), "x " + x + " z " + z));
        } else if (args.size() == 2 && args.getFirst().equalsIgnoreCase("y") && number(args.get(1)) != null) {
            int y = number(args.get(1));
            out.add(new GotoTask(c -> new Goal.Level(y), "y " + y));
        } else if (place.equals("surface") || place.equals("the surface") || place.equals("sky") || place.equals("the sky")) {
            out.add(new GotoTask(c -> new Goal.Sky(c.level), "the surface"));
        } else {
            return "Can't read \"" + said + "\": go to x y z, x z, y <n> or surface";
        }
        return null;
    }

    private static @Nullable String tunnel(List<String> args, String said, Set<Block> structures, int range, List<Task> out) {
        String usage = "Can't read \"" + said + "\": tunnel [direction] [length]";
        // The same defaults as the Tunnel task: ahead, with no set length.
        Direction direction = null;
        int turn = 0;
        int length = 0;
        boolean way = false;
        for (String word : args) {
            Integer n = number(word);
            if (n != null && n > 0 && length == 0) {
                length = n;
                continue;
            }
            if (way) return usage;
            way = true;
            // The turns are counted clockwise, as TunnelTask takes them.
            switch (word.toLowerCase(Locale.ROOT)) {
                case "north" -> direction = Direction.NORTH;
                case "south" -> direction = Direction.SOUTH;
                case "east" -> direction = Direction.EAST;
                case "west" -> direction = Direction.WEST;
                case "ahead" -> turn = 0;
                case "right" -> turn = 1;
                case "back" -> turn = 2;
                case "left" -> turn = 3;
                default -> {
                    return usage;
                }
            }
        }
        // Snapshot of the list, so editing the setting later does not change a running task.
        Set<Block> blocks = Set.copyOf(structures);
        out.add(new TunnelTask(direction, turn, length, s -> blocks.contains(s.getBlock()), "a structure", range,
                Integer.MIN_VALUE, false));
        return null;
    }

    private static @Nullable Integer number(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
