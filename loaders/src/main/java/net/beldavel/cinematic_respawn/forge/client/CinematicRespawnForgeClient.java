/*
 * Connects the respawn cinematic controller to Forge events on the client. register loads the
 * config and adds one listener to the mod bus and five to the game bus. Each end-of-tick handler
 * reloads the config if it changed, turns skip-key presses into controller skips, clears the
 * screen while death-screen suppression applies, and then advances the controller. While the
 * controller reports a camera transition, HUD overlays are cancelled. After the GUI draws, a black
 * layer is painted whose opacity follows the controller's fade value. A player clone notifies the
 * controller and logging out resets it.
 */
package net.beldavel.cinematic_respawn.forge.client;

import net.beldavel.cinematic_respawn.client.RespawnCinematicConfig;
import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;

/**
 * Forge-facing entry points for client timing, input, and cinematic rendering.
 */
public final class CinematicRespawnForgeClient {
    private static final String KEY_CATEGORY = "key.categories.cinematic_respawn";
    /**
     * The skip binding defaults to the space key and is listed under the mod's own key category.
     */
    private static final KeyMapping SKIP_CINEMATIC = new KeyMapping(
            "key.cinematic_respawn.skip_cinematic",
            GLFW.GLFW_KEY_SPACE,
            KEY_CATEGORY
    );

    private CinematicRespawnForgeClient() {
    }

    /**
     * The legacy entry has no mod bus of its own, so it takes the loading context's.
     */
    public static void register() {
        register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    public static void register(IEventBus modEventBus) {
        // The config is loaded once, before any listener exists; later edits are picked up by
        // reloadIfChanged on each tick.
        RespawnCinematicConfig.load(Minecraft.getInstance());

        // Key mapping registration goes on the mod bus; the other handlers are game-bus events.
        modEventBus.addListener(CinematicRespawnForgeClient::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.addListener(CinematicRespawnForgeClient::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(CinematicRespawnForgeClient::onRenderGuiOverlay);
        MinecraftForge.EVENT_BUS.addListener(CinematicRespawnForgeClient::onRenderGui);
        MinecraftForge.EVENT_BUS.addListener(CinematicRespawnForgeClient::onPlayerClone);
        MinecraftForge.EVENT_BUS.addListener(CinematicRespawnForgeClient::onLoggingOut);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SKIP_CINEMATIC);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases; handling only END runs this work once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        RespawnCinematicConfig.reloadIfChanged(minecraft);

        // The loop drains every queued press of the skip key, calling skip once per press. Because
        // it runs before tick, a skip from this tick is applied before the controller advances.
        while (SKIP_CINEMATIC.consumeClick()) {
            RespawnCinematicController.skip();
        }

        // The check repeats every tick, so if a screen reopens while suppression applies, it is
        // cleared again on the next tick.
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, minecraft.screen)) {
            // Close the current screen so the death screen does not show during the cinematic.
            minecraft.screen = null;
        }

        // The controller advances last, after the skip input and screen suppression have been
        // applied.
        RespawnCinematicController.tick(minecraft);
    }

    private static void onRenderGuiOverlay(RenderGuiOverlayEvent.Pre event) {
        // Cancelling the Pre event stops that overlay from rendering.
        if (RespawnCinematicController.isCameraTransitionActive()) {
            // Hide HUD overlays while the camera transition is active.
            event.setCanceled(true);
        }
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        float alpha = RespawnCinematicController.fadeAlpha(event.getPartialTick());
        // At zero or below, nothing is drawn, so the GUI is left untouched when no fade is in
        // progress.
        if (alpha <= 0.0F) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // The clamped alpha becomes the top byte of an ARGB color with zero RGB, which gives
        // black. For example, alpha 0.5 gives 127.5, truncated to 127, and 127 << 24 is
        // 0x7F000000.
        int color = ((int) (clamp(alpha, 0.0F, 1.0F) * 255.0F)) << 24;
        // The fill covers the whole scaled GUI area over everything drawn before it.
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), color);
    }

    private static void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        // A clone event signals that the client player entity was replaced, for example on
        // respawn.
        RespawnCinematicController.onPlayerClone();
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out resets the controller so no cinematic state carries into the next session.
        RespawnCinematicController.reset();
    }

    /**
     * The clamp keeps alpha within 0 to 1 so the shifted value stays within one byte. For example,
     * 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
