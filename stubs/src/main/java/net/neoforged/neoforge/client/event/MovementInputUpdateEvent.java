package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's movement input event, fired after the keys are read into the input.
 */
public class MovementInputUpdateEvent extends Event {
    private final Input input;

    public MovementInputUpdateEvent(Input input) {
        this.input = input;
    }

    public Input getInput() {
        return input;
    }
}
