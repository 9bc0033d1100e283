// Stand-in for Minecraft's environment attribute: a value the dimension decides, with a default.
package net.minecraft.world.attribute;

public final class EnvironmentAttribute<T> {
    private final T defaultValue;

    EnvironmentAttribute(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T defaultValue() { return defaultValue; }
}
