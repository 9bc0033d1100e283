// Stand-in for Fabric API's event: listeners kept in registration order; the stand-in game calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** Calls each listener in registration order (a snapshot, so a listener may register another). */
    public void fire(Consumer<T> call) {
        for (T listener : List.copyOf(listeners)) call.accept(listener);
    }
}
