package net.minecraft.client.renderer;

/**
 * Stand-in for the game's render types; only the GUI overlay type is asked for.
 */
public final class RenderType {
    private static final RenderType GUI_OVERLAY = new RenderType();

    public static RenderType guiOverlay() {
        return GUI_OVERLAY;
    }
}
