package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Stand-in for one element of Fabric API's HUD.
 */
public interface HudElement {
    void extractRenderState(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker);
}
