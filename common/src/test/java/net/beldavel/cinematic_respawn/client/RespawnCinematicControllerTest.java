/*
 * Drives the static controller through death sequences by calling tick on a client whose player
 * starts dead in a loaded level, with the config loaded from a temporary game directory. Tests
 * swap the player or the open screen between ticks to stand for a respawn, a menu or a pause. The
 * controller is reset after each test because its state is static and would otherwise carry over
 * into the next one.
 */
package net.beldavel.cinematic_respawn.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RespawnCinematicControllerTest {
    @TempDir
    Path gameDirectory;

    private Minecraft minecraft;
    private final ClientPacketListener connection = new ClientPacketListener();

    @BeforeEach
    void dieInALoadedWorld() {
        minecraft = new Minecraft(gameDirectory.toFile());
        minecraft.level = new ClientLevel(192.0F);
        minecraft.level.loaded = true;
        minecraft.player = new LocalPlayer(connection, 0.5, 64.0, 0.5);
        minecraft.player.setHealth(0.0F);
        RespawnCinematicConfig.load(minecraft);
    }

    @AfterEach
    void reset() {
        RespawnCinematicController.reset();
    }

    @Test
    void skipIsRefusedWhenIdleDisabledOrBehindAMenu() throws IOException {
        // Skipping while idle does nothing.
        RespawnCinematicController.skip();
        assertFalse(RespawnCinematicController.isActive());

        // The first tick sees the dead player and starts the rise.
        tick(1);
        // An open chat screen blocks the skip.
        minecraft.screen = new ChatScreen();
        RespawnCinematicController.skip();
        assertTrue(RespawnCinematicController.isCameraTransitionActive());

        minecraft.screen = null;
        // With allow_skip set to false after reloading, canSkip refuses even with no screen open.
        Files.writeString(gameDirectory.resolve("config/cinematic_respawn.properties"), "allow_skip=false\n");
        RespawnCinematicConfig.load(minecraft);
        RespawnCinematicController.skip();
        assertTrue(RespawnCinematicController.isCameraTransitionActive());
    }

    @Test
    void aMissedCloneStillStartsTheWakeUpAndSkippingItEndsTheSequence() {
        tick(1);
        // Skipping the rise in auto-respawn mode jumps to RESPAWNING, where the fade is full.
        RespawnCinematicController.skip();
        assertEquals(1.0F, RespawnCinematicController.fadeAlpha(0.0F));
        // This tick sends the single respawn request.
        tick(1);
        assertEquals(1, minecraft.player.respawnRequests);

        // A living replacement player stands for a respawn whose clone callback never arrived. The
        // next tick starts the wake-up from RESPAWNING.
        minecraft.player = new LocalPlayer(connection, 0.5, 64.0, 0.5);
        tick(1);
        assertTrue(RespawnCinematicController.isCameraTransitionActive());
        // The wake-up waits one tick before it sets up, keeping the screen covered.
        assertEquals(0.0, RespawnCinematicController.cameraYOffset(0.0F));
        // After the delay tick, initialization sets the sky height with clouds at 192, so the
        // camera starts well above 100.
        tick(2);
        assertTrue(RespawnCinematicController.cameraYOffset(0.0F) > 100.0);

        // Skipping the wake-up moves to FINISHED, which already counts as inactive. The next tick
        // resets to idle and the fade drops to 0.
        RespawnCinematicController.skip();
        assertFalse(RespawnCinematicController.isActive());
        tick(1);
        assertEquals(0.0F, RespawnCinematicController.fadeAlpha(0.0F));
    }

    @Test
    void pauseHoldsTheRespawnFallbackTimer() {
        tick(1);
        RespawnCinematicController.skip();
        // This tick requests the respawn and returns before stateTicks increments, so the fallback
        // timer is still at 0.
        tick(1);
        minecraft.screen = new Screen();
        // With a screen open, the test expects these 100 ticks to leave the fallback timer
        // untouched.
        tick(100);
        minecraft.screen = null;

        // Ticks 1 to 60 see stateTicks 0 to 59, which is below 60. Tick 61 sees 60 and opens the
        // manual death screen.
        tick(60);
        assertNull(minecraft.screen);
        tick(1);
        assertInstanceOf(DeathScreen.class, minecraft.screen);
        assertTrue(RespawnCinematicController.isManualDeathScreenOpen());
        // The respawn is still requested only once over the whole sequence.
        assertEquals(1, minecraft.player.respawnRequests);
    }

    /**
     * Each call is one client tick of the controller.
     */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            RespawnCinematicController.tick(minecraft);
        }
    }
}
