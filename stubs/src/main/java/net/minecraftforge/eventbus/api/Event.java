package net.minecraftforge.eventbus.api;

/**
 * Stand-in for Forge's event base; Forge events travel on the real bus from net.neoforged:bus.
 */
public abstract class Event extends net.neoforged.bus.api.Event {
}
