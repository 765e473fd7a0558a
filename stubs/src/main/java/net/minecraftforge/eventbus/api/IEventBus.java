package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;

/**
 * Stand-in for Forge's event bus: hands every listener and event on to a real bus from
 * net.neoforged:bus.
 */
public class IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    public <T extends Event> void addListener(Consumer<T> listener) {
        bus.addListener(listener);
    }

    public <T extends Event> T post(T event) {
        return bus.post(event);
    }
}
