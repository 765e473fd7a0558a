package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

/**
 * Stand-in for the game's GUI drawing context: records the HUD parts drawn and the colours filled
 * over a screen of the given size, instead of rendering.
 */
public class GuiGraphics {
    public final List<String> hudDrawn = new ArrayList<>();
    public final List<Integer> fills = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(color);
    }

    public void flush() {
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }
}
