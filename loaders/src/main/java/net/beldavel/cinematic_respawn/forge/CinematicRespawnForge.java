/*
 * Declares the mod to Forge under the id cinematic_respawn, accepting any remote version. At
 * initialization it registers the client hooks, but only on the client side, so a dedicated server
 * never runs client code.
 */
package net.beldavel.cinematic_respawn.forge;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import net.beldavel.cinematic_respawn.forge.client.CinematicRespawnForgeClient;

@Mod(
    modid = "cinematic_respawn",
    name = "Cinematic Respawn",
    version = BuildInfo.MOD_VERSION,
    acceptedMinecraftVersions = BuildInfo.MINECRAFT_VERSION_RANGE,
    dependencies = BuildInfo.FORGE_DEPENDENCY,
    acceptableRemoteVersions = "*"
)
public final class CinematicRespawnForge {
    @Mod.EventHandler
    public void initialize(FMLInitializationEvent event) {
        if (event.getSide().isClient()) {
            CinematicRespawnForgeClient.register();
        }
    }
}
