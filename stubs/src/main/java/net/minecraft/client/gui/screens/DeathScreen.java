package net.minecraft.client.gui.screens;

/**
 * Stand-in for the game's death screen, whose respawn button the host presses.
 */
public class DeathScreen extends Screen {
    public DeathScreen(Object causeOfDeath, boolean hardcore) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
