package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for the game's inventory screen, opened by the inventory key.
 */
public class InventoryScreen extends Screen {
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
