/*
 * Connects the respawn cinematic controller to the Fabric client through a rebindable skip key, a
 * config load, an end-of-tick handler, HUD element wrappers and a full-screen fade overlay. Each
 * tick reloads changed config, reports a swapped player object while a cinematic is active, turns
 * skip input into a skip call, closes the death screen when the controller asks, and then advances
 * the controller. The static fields lastPlayer and skipKeyWasDown carry state between ticks, and a
 * disconnect clears them along with the controller.
 */
package net.beldavel.cinematic_respawn.fabric.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.beldavel.cinematic_respawn.client.RespawnCinematicConfig;
import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class Cinematic_respawnFabricClient implements ClientModInitializer {
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
        Identifier.fromNamespaceAndPath("cinematic_respawn", "main")
    );
    private static final Identifier FADE_OVERLAY = Identifier.fromNamespaceAndPath("cinematic_respawn", "fade_overlay");
    
    /**
     * Vanilla HUD elements hidden during the camera transition; any vanilla element not listed
     * here keeps drawing.
     */
    private static final List<Identifier> VANILLA_HUD_ELEMENTS = List.of(
        VanillaHudElements.MISC_OVERLAYS,
        VanillaHudElements.CROSSHAIR,
        VanillaHudElements.SPECTATOR_MENU,
        VanillaHudElements.HOTBAR,
        VanillaHudElements.ARMOR_BAR,
        VanillaHudElements.HEALTH_BAR,
        VanillaHudElements.FOOD_BAR,
        VanillaHudElements.AIR_BAR,
        VanillaHudElements.MOUNT_HEALTH,
        VanillaHudElements.INFO_BAR,
        VanillaHudElements.EXPERIENCE_LEVEL,
        VanillaHudElements.HELD_ITEM_TOOLTIP,
        VanillaHudElements.SPECTATOR_TOOLTIP,
        VanillaHudElements.MOB_EFFECTS,
        VanillaHudElements.BOSS_BAR,
        VanillaHudElements.SLEEP,
        VanillaHudElements.DEMO_TIMER,
        VanillaHudElements.SCOREBOARD,
        VanillaHudElements.OVERLAY_MESSAGE,
        VanillaHudElements.TITLE_AND_SUBTITLE,
        VanillaHudElements.CHAT,
        VanillaHudElements.PLAYER_LIST,
        VanillaHudElements.SUBTITLES
    );

    // Default bind is SPACE and can be changed in game controls.
    private static final KeyMapping SKIP_CINEMATIC = new KeyMapping(
            "key.cinematic_respawn.skip_cinematic",
            InputConstants.KEY_SPACE,
            KEY_CATEGORY
    );

    /**
     * Player object from the previous tick, compared by reference so that a new LocalPlayer
     * instance can be noticed.
     */
    private static LocalPlayer lastPlayer;
    /**
     * Physical key state from the previous tick, used to find the press edge.
     */
    private static boolean skipKeyWasDown;

    @Override
    public void onInitializeClient() {
        KeyMappingHelper.registerKeyMapping(SKIP_CINEMATIC);
        RespawnCinematicConfig.load(Minecraft.getInstance());

        ClientTickEvents.END_CLIENT_TICK.register(Cinematic_respawnFabricClient::onClientTick);

        suppressVanillaHudDuringCinematic();

        // Added last so the fade fills over the HUD elements registered before it.
        HudElementRegistry.addLast(FADE_OVERLAY, Cinematic_respawnFabricClient::renderFade);

        // Clearing here stops a player from the old session being compared with the next one,
        // which would otherwise raise a false clone event.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            lastPlayer = null;
            skipKeyWasDown = false;
            RespawnCinematicController.reset();
        });
    }

    private static void suppressVanillaHudDuringCinematic() {
        for (Identifier element : VANILLA_HUD_ELEMENTS) {
            HudElementRegistry.replaceElement(element, original -> {
                return (guiGraphics, deltaTracker) -> {
                    // Checked on every frame, not at registration, so the element reappears as
                    // soon as the transition ends.
                    if (!RespawnCinematicController.isCameraTransitionActive()) {
                        original.extractRenderState(guiGraphics, deltaTracker);
                    }
                };
            });
        }
    }

    private static void onClientTick(Minecraft minecraft) {
        RespawnCinematicConfig.reloadIfChanged(minecraft);
        detectPlayerClone(minecraft);
        handleSkipKey();

        // Skip and clone handling run first, so the controller already sees them when it decides
        // on the death screen and when it ticks.
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, minecraft.screen)) {
            minecraft.setScreen(null);
        }

        RespawnCinematicController.tick(minecraft);
    }

    private static void handleSkipKey() {
        boolean shouldSkip = false;
        // Drains every queued click so that presses don't carry into the next tick; several clicks
        // still give one skip.
        while (SKIP_CINEMATIC.consumeClick()) {
            shouldSkip = true;
        }
        boolean skipKeyDown = isSkipKeyPhysicallyDown();
        // Only the press edge counts, so holding the key skips once and not on every tick. A tick
        // where a queued click and the edge both occur still calls skip only once.
        if (skipKeyDown && !skipKeyWasDown) {
            shouldSkip = true;
        }
        skipKeyWasDown = skipKeyDown;

        if (shouldSkip) {
            RespawnCinematicController.skip();
        }
    }

    /**
     * Reads the bound key's live state from the window. It falls back to the mapping's own state
     * when there is no window, and it returns false for an unbound key.
     */
    private static boolean isSkipKeyPhysicallyDown() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.getWindow() == null) {
            return SKIP_CINEMATIC.isDown();
        }

        InputConstants.Key key = KeyMappingHelper.getBoundKeyOf(SKIP_CINEMATIC);
        if (key == null || key == InputConstants.UNKNOWN) {
            return false;
        }

        Window window = minecraft.getWindow();
        // Mouse binds need the GLFW button query, because isKeyDown only covers keyboard keys.
        if (key.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window.handle(), key.getValue()) == GLFW.GLFW_PRESS;
        }

        return InputConstants.isKeyDown(window, key.getValue());
    }

    private static void detectPlayerClone(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;

        if (player == null) {
            lastPlayer = null;
            return;
        }

        // A changed instance counts only when there was a previous player and a cinematic is
        // running. Because a null player clears lastPlayer, the first player after a null tick is
        // never reported.
        if (lastPlayer != null && player != lastPlayer && RespawnCinematicController.isActive()) {
            RespawnCinematicController.onPlayerClone();
        }

        lastPlayer = player;
    }

    public static void renderFade(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        // The partial tick lets the controller interpolate alpha between ticks for a smooth fade.
        float alpha = RespawnCinematicController.fadeAlpha(deltaTracker.getGameTimeDeltaPartialTick(false));
        if (alpha <= 0.0f) {
            return;
        }

        // Alpha goes in the top byte and RGB stays zero, giving black. For example, 0.5 gives 127,
        // which shifted is 0x7F000000. The clamp keeps the value within 0 to 255.
        int color = ((int) (Math.clamp(alpha, 0.0f, 1.0f) * 255.0f)) << 24;
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), color);
    }
}
