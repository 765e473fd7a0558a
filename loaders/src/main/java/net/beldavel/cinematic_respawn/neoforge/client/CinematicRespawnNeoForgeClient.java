/*
 * Connects NeoForge client events to the respawn cinematic controller and config. After each
 * client tick, it reloads a changed config, turns queued presses of the skip key (default space)
 * into skip calls, and closes a death screen the controller wants suppressed. It then advances the
 * controller and syncs HUD hiding. While the camera transition is active, GUI layers are
 * cancelled, movement key presses are cleared and options.hideGui is forced on. The user's
 * previous hideGui value is saved once and written back when the transition ends or on logout.
 * After the GUI renders, a black overlay is drawn using the controller's fade alpha.
 */
package net.beldavel.cinematic_respawn.neoforge.client;

import net.beldavel.cinematic_respawn.client.RespawnCinematicConfig;
import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Input;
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
    /**
     * Category under the cinematic_respawn namespace with path main, where the skip key is listed
     * in the controls screen.
     */
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("cinematic_respawn", "main")
    );
    private static final KeyMapping SKIP_CINEMATIC = new KeyMapping(
            "key.cinematic_respawn.skip_cinematic",
            GLFW.GLFW_KEY_SPACE,
            KEY_CATEGORY
    );

    /**
     * When true, previousHideGui holds the user's hideGui value from before the transition and
     * still has to be written back; while false, previousHideGui is ignored.
     */
    private static boolean restoreHideGui;
    private static boolean previousHideGui;

    private CinematicRespawnNeoForgeClient() {
    }

    public static void registerModEvents(IEventBus modEventBus) {
        modEventBus.addListener(CinematicRespawnNeoForgeClient::onRegisterKeyMappings);
    }

    public static void register() {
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
        // Draining every queued click means several presses in one tick each call skip, and none
        // carry over into the next tick.
        while (SKIP_CINEMATIC.consumeClick()) {
            RespawnCinematicController.skip();
        }
        // Handles a death screen that is already showing rather than being opened; assigning the
        // field directly removes it.
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, minecraft.screen)) {
            minecraft.screen = null;
        }
        // The controller ticks after this tick's skips and screen suppression are applied, and HUD
        // visibility is synced afterwards from the updated transition state.
        RespawnCinematicController.tick(minecraft);
        updateHudVisibility(minecraft);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SKIP_CINEMATIC);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        float alpha = RespawnCinematicController.fadeAlpha(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        if (alpha <= 0.0f) {
            return;
        }

        GuiGraphicsExtractor guiGraphics = event.getGuiGraphics();
        // The clamped alpha becomes the top byte with RGB zero, e.g. alpha 0.5 gives (int) 127.5 =
        // 127, so 0x7F000000, half-transparent black.
        int color = (int) (Math.clamp(alpha, 0.0f, 1.0f) * 255.0f) << 24;
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), color);
    }

    private static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (RespawnCinematicController.isCameraTransitionActive()) {
            // Hide every GUI layer while the camera transition runs.
            event.setCanceled(true);
        }
    }

    private static void onMovementInput(MovementInputUpdateEvent event) {
        if (!RespawnCinematicController.isCameraTransitionActive()) {
            return;
        }

        ClientInput input = event.getInput();
        // Clear the pressed movement keys during the transition.
        input.keyPresses = Input.EMPTY;
    }

    private static void onScreenOpening(ScreenEvent.Opening event) {
        if (!(event.getNewScreen() instanceof DeathScreen)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // The controller is told about the death screen first and then asked whether to suppress
        // it; a null new screen stops it from opening.
        RespawnCinematicController.onDeathScreenOpening(minecraft);
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, event.getNewScreen())) {
            event.setNewScreen(null);
        }
    }

    private static void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        RespawnCinematicController.onPlayerClone();
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Restored before reset so a logout mid-transition doesn't leave hideGui forced on.
        restoreHudVisibility(Minecraft.getInstance());
        RespawnCinematicController.reset();
    }

    private static void updateHudVisibility(Minecraft minecraft) {
        // With no options to write to, the saved flag is dropped instead of restored.
        if (minecraft == null || minecraft.options == null) {
            restoreHideGui = false;
            return;
        }

        if (RespawnCinematicController.isCameraTransitionActive()) {
            // Saved only on the first active tick; later ticks would read the forced true and lose
            // the user's setting.
            if (!restoreHideGui) {
                previousHideGui = minecraft.options.hideGui;
                restoreHideGui = true;
            }
            minecraft.options.hideGui = true;
            return;
        }

        restoreHudVisibility(minecraft);
    }

    private static void restoreHudVisibility(Minecraft minecraft) {
        if (!restoreHideGui) {
            return;
        }

        if (minecraft != null && minecraft.options != null) {
            minecraft.options.hideGui = previousHideGui;
        }
        // Cleared even when options are unavailable, so a stale saved value is never applied
        // later.
        restoreHideGui = false;
    }
}
