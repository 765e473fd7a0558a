package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Stand-in for NeoForge's per-layer GUI events; cancelling Pre skips drawing that layer.
 */
public abstract class RenderGuiLayerEvent extends Event {
    private final Identifier name;

    /**
     * Name only; NeoForge's event also carries graphics and partial tick.
     */
    protected RenderGuiLayerEvent(Identifier name) {
        this.name = name;
    }

    public Identifier getName() {
        return name;
    }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name) {
            super(name);
        }
    }
}
