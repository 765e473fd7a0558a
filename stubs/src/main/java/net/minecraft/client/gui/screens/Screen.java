package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for the game's screen base: set up for a window size, ticked, closed and removed.
 */
public class Screen {
    protected Minecraft minecraft;
    public int width;
    public int height;

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
