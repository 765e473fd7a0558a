package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's client player connection events.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Fired when the player is replaced by a respawned copy. */
    public static class Clone extends ClientPlayerNetworkEvent {
    }

    /** Fired when the client leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
