package net.minecraft.client.gui.screens;

/**
 * Stand-in for the game's chat screen: a player menu that does not pause the game.
 */
public class ChatScreen extends Screen {
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
