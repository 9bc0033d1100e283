// Stand-in for Minecraft's tag: a named set of registry values.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location, Set<T> values) {
    @SafeVarargs
    public static <T> TagKey<T> of(String path, T... values) {
        return new TagKey<>(Identifier.withDefaultNamespace(path), Set.of(values));
    }

    public boolean contains(T value) { return values.contains(value); }
}
