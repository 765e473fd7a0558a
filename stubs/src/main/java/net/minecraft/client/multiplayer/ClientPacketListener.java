package net.minecraft.client.multiplayer;

/**
 * Stand-in for the game's connection to a server; one instance per connection.
 */
public class ClientPacketListener {
}
