package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Stand-in for Fabric API's connection events.
 */
public final class ClientPlayConnectionEvents {
    /**
     * Like the stub's other events, this is a plain list walked with forEach rather than Fabric
     * API's array-backed event with an invoker.
     */
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    private ClientPlayConnectionEvents() {
    }

    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
