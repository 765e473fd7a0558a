/*
 * Decides, for each client screen change, whether a shared RespawnScreenState should take the
 * change, and supplies it with Screen callbacks for initializing, ticking, removing and reopening
 * retained screens. All retained state is reset whenever the connection, level or player changes
 * or goes missing. When auto-respawn is off, death screens are deferred and the controller's
 * cinematic is started. Retained screens are reopened through the controller or setScreen, with a
 * flag set so that the reopening is not intercepted again.
 */
package net.beldavel.cinematic_respawn.client;

import net.beldavel.cinematic_respawn.screen.RespawnLoadingScreen;
import net.beldavel.cinematic_respawn.screen.RespawnScreenState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class RespawnScreens {
    private static final RespawnScreenState<Screen> SCREENS = new RespawnScreenState<>(
            RespawnScreens::initialize,
            Screen::tick,
            Screen::removed,
            RespawnScreens::open
    );

    private static ClientPacketListener connection;
    // Set while a retained screen is reopened so the change is not intercepted again
    private static boolean openingRetainedScreen;

    private RespawnScreens() {
    }

    public static boolean interceptScreenChange(Minecraft minecraft, Screen screen) {
        if (openingRetainedScreen || !synchronizeConnection(minecraft)) {
            return false;
        }

        if (RespawnCinematicConfig.current().autoRespawn()) {
            // With auto-respawn on, any deferred death screen is discarded on every screen change.
            SCREENS.clearDeferredDeathScreen();
        }

        boolean respawnLoading =
                screen instanceof RespawnLoadingScreen loading && loading.cinematicRespawn$isRespawnLoading();

        if (screen instanceof ReceivingLevelScreen && !respawnLoading) {
            // A receiving-level screen that is not part of a respawn ends all retained screen
            // state.
            SCREENS.reset();
        }

        // Death screens are deferred only when auto-respawn is off. A deferred death screen starts
        // the cinematic in place of being shown.
        boolean deferDeath = screen instanceof DeathScreen && !RespawnCinematicConfig.current().autoRespawn();

        boolean intercepted =
                SCREENS.intercept(screen, isPlayerMenu(minecraft.screen), respawnLoading, deferDeath);

        if (intercepted && deferDeath) {
            RespawnCinematicController.onDeathScreenOpening(minecraft);
        }

        return intercepted;
    }

    public static void tick(Minecraft minecraft) {
        if (synchronizeConnection(minecraft)) {
            SCREENS.tick();
        }
    }

    public static boolean isLoading() {
        return SCREENS.isLoading();
    }

    public static void clearDeferredDeathScreen() {
        SCREENS.clearDeferredDeathScreen();
    }

    static DeathScreen takeDeferredDeathScreen() {
        return (DeathScreen) SCREENS.takeDeferredDeathScreen();
    }

    // Drops retained screens whenever the connection or world changes
    private static boolean synchronizeConnection(Minecraft minecraft) {
        ClientPacketListener currentConnection = minecraft == null ? null : minecraft.getConnection();

        if (currentConnection != connection || minecraft == null
                || minecraft.level == null
                || minecraft.player == null) {
            SCREENS.reset();
            connection = currentConnection;
        }

        // Returns true only when a connection, level and player are all present, so tick and
        // interceptScreenChange do nothing without a world.
        return currentConnection != null && minecraft.level != null && minecraft.player != null;
    }

    /**
     * Any open screen counts as a player menu except a death screen or a receiving-level screen.
     */
    private static boolean isPlayerMenu(Screen screen) {
        return screen != null
                && !(screen instanceof DeathScreen)
                && !(screen instanceof ReceivingLevelScreen);
    }

    /**
     * The cast throws ClassCastException for a screen that does not implement
     * RespawnLoadingScreen.
     */
    private static void initialize(Screen screen) {
        ((RespawnLoadingScreen) screen).cinematicRespawn$initializeBehindMenu();
    }

    private static void open(Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        openingRetainedScreen = true;

        try {
            // Death screens go through the controller, so its state becomes MANUAL_DEATH_SCREEN.
            // The finally block clears the flag even if opening throws.
            if (screen instanceof DeathScreen deathScreen) {
                RespawnCinematicController.showManualDeathScreen(minecraft, deathScreen);
            } else {
                minecraft.setScreen(screen);
            }
        } finally {
            openingRetainedScreen = false;
        }
    }
}
