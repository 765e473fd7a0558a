package net.minecraft.client;

/**
 * Stand-in for the game's mouse handler; only records whether the mouse is grabbed.
 */
public class MouseHandler {
    public boolean mouseGrabbed;

    public void grabMouse() {
        mouseGrabbed = true;
    }
}
