/*
 * Registers the mod and, on the client only, passes the mod event bus to the client class, which
 * wires up its listeners.
 */
package net.beldavel.cinematic_respawn.forge;

import java.io.Serializable;

import net.beldavel.cinematic_respawn.forge.client.CinematicRespawnForgeClient;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod entry point; hands client setup to CinematicRespawnForgeClient on the client side.
 */
@Mod("cinematic_respawn")
public final class Cinematic_respawnForge {
    public Cinematic_respawnForge() {
        // DistExecutor runs the inner runnable only on the client side, so the client-only classes
        // it names load only there.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable)
                () -> CinematicRespawnForgeClient.register(FMLJavaModLoadingContext.get().getModEventBus()));
    }
}
