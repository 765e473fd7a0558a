package net.minecraftforge.client.event;

import net.neoforged.bus.api.ICancellableEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's per-overlay HUD events; cancelling Pre skips drawing that overlay.
 */
public abstract class RenderGuiOverlayEvent extends Event {
    public static class Pre extends RenderGuiOverlayEvent implements ICancellableEvent {
    }
}
