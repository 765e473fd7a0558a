/*
 * Mod entry point. Only when running on a client distribution, it adds the skip-key registration
 * listener to the mod event bus and then registers the client game-event listeners.
 */
package net.beldavel.cinematic_respawn.neoforge;

import net.beldavel.cinematic_respawn.neoforge.client.CinematicRespawnNeoForgeClient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("cinematic_respawn")
public final class Cinematic_respawnNeoForge {
    public Cinematic_respawnNeoForge(IEventBus modEventBus) {
        if (FMLEnvironment.getDist().isClient()) {
            CinematicRespawnNeoForgeClient.registerModEvents(modEventBus);
            CinematicRespawnNeoForgeClient.register();
        }
    }
}
