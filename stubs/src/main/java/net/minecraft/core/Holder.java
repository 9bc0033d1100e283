// Stand-in for Minecraft's holder of a registered value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** Whether this is the entry under the key. */
    default boolean is(ResourceKey<T> key) { return false; }

    record Reference<T>(T value, Identifier id) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> key) { return key.location().equals(id); }
    }
}
