package net.minecraft.client.gui.screens;

import java.util.function.BooleanSupplier;

/**
 * Stand-in for the game's level-loading screen: it closes itself on the tick its level is received.
 */
public class ReceivingLevelScreen extends Screen {
    private final BooleanSupplier levelReceived;

    public ReceivingLevelScreen(BooleanSupplier levelReceived) {
        this.levelReceived = levelReceived;
    }

    @Override
    public void tick() {
        if (levelReceived.getAsBoolean()) {
            onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
