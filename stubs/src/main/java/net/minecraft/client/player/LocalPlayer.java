package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the client's player: health, and the respawn requests it sends to the server.
 */
public class LocalPlayer extends Entity {
    public final ClientPacketListener connection;
    public int respawnRequests;
    private float health = 20.0F;

    public LocalPlayer(ClientPacketListener connection, double x, double y, double z) {
        super(x, y, z);
        this.connection = connection;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public void respawn() {
        respawnRequests++;
    }
}
