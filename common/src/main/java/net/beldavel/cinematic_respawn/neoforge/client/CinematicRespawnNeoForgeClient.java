/*
 * Wires the cinematic respawn controller into NeoForge client events: it ticks the controller,
 * draws its fade, blocks GUI layers and movement during a camera transition, and filters death
 * screens. registerModEvents puts the key registration on the mod bus, and register loads the
 * config and adds the game-bus listeners. Most handlers just forward to static methods on
 * RespawnCinematicController.
 */
package net.beldavel.cinematic_respawn.neoforge.client;

import net.beldavel.cinematic_respawn.client.RespawnCinematicConfig;
import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class CinematicRespawnNeoForgeClient {
    private static final String KEY_CATEGORY = "key.categories.cinematic_respawn";

    /**
     * Skip key, bound to space by default. Each queued press calls RespawnCinematicController.skip
     * once during the tick handler.
     */
    private static final KeyMapping SKIP_CINEMATIC = new KeyMapping(
            "key.cinematic_respawn.skip_cinematic",
            GLFW.GLFW_KEY_SPACE,
            KEY_CATEGORY
    );

    private CinematicRespawnNeoForgeClient() {
    }

    public static void registerModEvents(IEventBus modEventBus) {
        modEventBus.addListener(CinematicRespawnNeoForgeClient::onRegisterKeyMappings);
    }

    public static void register() {
        // Config is loaded before any listener is added, so the first tick already has settings.
        RespawnCinematicConfig.load(Minecraft.getInstance());

        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onRenderGui);
        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onRenderGuiLayer);
        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onMovementInput);
        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(CinematicRespawnNeoForgeClient::onLoggingOut);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        RespawnCinematicConfig.reloadIfChanged(minecraft);
        while (SKIP_CINEMATIC.consumeClick()) {
            RespawnCinematicController.skip();
        }
        // Clears the field directly instead of calling setScreen, so a death screen that got
        // through is dropped without going through setScreen and its hooks.
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, minecraft.screen)) {
            minecraft.screen = null;
        }
        // The controller ticks after the skip presses and the suppression check, so it sees both
        // from this tick.
        RespawnCinematicController.tick(minecraft);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SKIP_CINEMATIC);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        float alpha = RespawnCinematicController.fadeAlpha(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        if (alpha <= 0.0F) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // Alpha goes into the top byte of a black ARGB colour. For example, 0.5 gives 127 << 24,
        // about half-opaque black.
        int color = (int) (Math.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24;

        // Flushing first draws the GUI already batched underneath the overlay, and flushing after
        // renders the overlay at once.
        guiGraphics.flush();
        guiGraphics.fill(RenderType.guiOverlay(), 0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), color);
        guiGraphics.flush();
    }

    private static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (RespawnCinematicController.isCameraTransitionActive()) {
            // Every GUI layer is cancelled while the transition runs, hiding the whole HUD.
            event.setCanceled(true);
        }
    }

    private static void onMovementInput(MovementInputUpdateEvent event) {
        if (!RespawnCinematicController.isCameraTransitionActive()) {
            return;
        }

        Input input = event.getInput();
        // Clearing both impulses and all key flags stops the player moving, jumping or sneaking
        // during the transition.
        input.leftImpulse = 0.0F;
        input.forwardImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    private static void onScreenOpening(ScreenEvent.Opening event) {
        // Only death screens are considered here, and other screens open as normal.
        if (!(event.getNewScreen() instanceof DeathScreen)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // The controller is notified before the suppression check, so that check runs after the
        // controller has seen this death screen.
        RespawnCinematicController.onDeathScreenOpening(minecraft);
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, event.getNewScreen())) {
            event.setNewScreen(null);
        }
    }

    private static void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        RespawnCinematicController.onPlayerClone();
    }

    /**
     * Logging out resets the controller, so no cinematic state carries into the next session.
     */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        RespawnCinematicController.reset();
    }
}
