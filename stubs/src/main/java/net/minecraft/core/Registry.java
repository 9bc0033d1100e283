// Stand-in for Minecraft's registry: values by id, in registration order; an absent key or value
// falls back to the default entry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T>, HolderGetter<T> {
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public Registry(String defaultKey) {
        this.defaultKey = Identifier.withDefaultNamespace(defaultKey);
    }

    /** The value registered under the id, or a new one the supplier makes and registers. */
    public T registerIfAbsent(Identifier id, Supplier<T> value) {
        Holder.Reference<T> held = byKey.get(id);
        if (held != null) return held.value();
        T made = value.get();
        byKey.put(id, new Holder.Reference<>(made, id));
        keys.put(made, id);
        byId.add(made);
        return made;
    }

    public Identifier getKey(T value) { return keys.getOrDefault(value, defaultKey); }

    public int getId(T value) { return byId.indexOf(value); }

    /**
     * An id outside the list throws IndexOutOfBoundsException here, while the game returns null,
     * or the default entry in a defaulted registry.
     */
    public T byId(int id) { return byId.get(id); }

    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byKey.get(id)); }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.location()); }

    public T getValue(Identifier id) {
        Holder.Reference<T> held = byKey.getOrDefault(id, byKey.get(defaultKey));
        return held == null ? null : held.value();
    }

    public boolean containsKey(Identifier id) { return byKey.containsKey(id); }

    public Stream<T> stream() { return byKey.values().stream().map(Holder.Reference::value); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }
}
