package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;

/**
 * Stand-in for the game's HUD as Fabric API patches it: each frame draws the elements of Fabric's
 * HUD registry in order.
 */
public class Gui {
    public void render(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        HudElementRegistry.extractAll(guiGraphics, deltaTracker);
    }
}
