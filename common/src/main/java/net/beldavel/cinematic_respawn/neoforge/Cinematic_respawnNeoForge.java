/*
 * Client-only mod entry point that first registers the key mapping listener on the mod event bus,
 * then loads config and attaches the game event listeners.
 */
package net.beldavel.cinematic_respawn.neoforge;

import net.beldavel.cinematic_respawn.neoforge.client.CinematicRespawnNeoForgeClient;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = "cinematic_respawn", dist = Dist.CLIENT)
public final class Cinematic_respawnNeoForge {
    public Cinematic_respawnNeoForge(IEventBus modEventBus) {
        CinematicRespawnNeoForgeClient.registerModEvents(modEventBus);
        CinematicRespawnNeoForgeClient.register();
    }
}
