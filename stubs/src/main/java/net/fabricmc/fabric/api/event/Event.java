package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for a Fabric API event: a plain list of callbacks, called in registration order.
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public void forEach(Consumer<T> call) {
        listeners.forEach(call);
    }
}
