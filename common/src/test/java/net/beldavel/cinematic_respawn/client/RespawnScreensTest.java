/*
 * Checks when RespawnScreens lets go of a respawn loading screen it keeps behind an open menu.
 * Every test starts from the same setup, a kept screen behind chat. Each test then expects that
 * screen to be dropped, either by a later loading screen that is not a respawn or by a tick that
 * sees a player on a new connection.
 */
package net.beldavel.cinematic_respawn.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.beldavel.cinematic_respawn.screen.RespawnLoadingScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RespawnScreensTest {
    /** What the mixin makes of the game's loading screen. */
    static final class Loading extends ReceivingLevelScreen implements RespawnLoadingScreen {
        /**
         * The answer returned by cinematicRespawn$isRespawnLoading, so one class can model both a
         * respawn and an ordinary level change.
         */
        private final boolean respawn;

        Loading(boolean respawn) {
            super(() -> false);
            this.respawn = respawn;
        }

        @Override
        public boolean cinematicRespawn$isRespawnLoading() {
            return respawn;
        }

        @Override
        public void cinematicRespawn$initializeBehindMenu() {
        }
    }

    /**
     * RespawnScreens is called statically, so the setup below rebuilds the kept screen before
     * every test rather than relying on this fresh instance.
     */
    private final Minecraft minecraft = new Minecraft(new File("."));

    @BeforeEach
    void keepARespawnLoadingScreenBehindChat() {
        minecraft.level = new ClientLevel(192.0F);
        minecraft.player = new LocalPlayer(new ClientPacketListener(), 0.5, 64.0, 0.5);
        minecraft.screen = new ChatScreen();
        // This tick sees the first player and its connection, which aNewConnectionDropsKeptScreens
        // replaces before it ticks again.
        RespawnScreens.tick(minecraft);
        assertTrue(RespawnScreens.interceptScreenChange(minecraft, new Loading(true)));
        assertTrue(RespawnScreens.isLoading());
    }

    @Test
    void aLevelChangeThatIsNoRespawnDropsKeptScreens() {
        assertFalse(RespawnScreens.interceptScreenChange(minecraft, new Loading(false)));
        assertFalse(RespawnScreens.isLoading());
    }

    @Test
    void aNewConnectionDropsKeptScreens() {
        minecraft.player = new LocalPlayer(new ClientPacketListener(), 0.5, 64.0, 0.5);
        RespawnScreens.tick(minecraft);
        assertFalse(RespawnScreens.isLoading());
    }
}
