package net.minecraft.client.gui;

/**
 * Stand-in for the name newer game versions give the GUI drawing context.
 */
public class GuiGraphicsExtractor extends GuiGraphics {
    public GuiGraphicsExtractor(int width, int height) {
        super(width, height);
    }
}
