/*
 * Fabric entry point that passes mod startup on to the shared Cinematic_respawn setup.
 */
package net.beldavel.cinematic_respawn.fabric;

import net.fabricmc.api.ModInitializer;
import net.beldavel.cinematic_respawn.Cinematic_respawn;

public final class Cinematic_respawnFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Cinematic_respawn.init();
    }
}
