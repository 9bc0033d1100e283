// Stand-in for Minecraft's environment attributes of a level: the dimension's values over the
// defaults.
package net.minecraft.world.attribute;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class EnvironmentAttributeSystem {
    private final Map<EnvironmentAttribute<?>, Object> values = new HashMap<>();

    /** Stand-in: the dimension's own value. */
    public <T> void set(EnvironmentAttribute<T> attribute, T value) { values.put(attribute, value); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        // The position is ignored here; Minecraft's value can also depend on the biome there.
        return (T) values.getOrDefault(attribute, attribute.defaultValue());
    }
}
