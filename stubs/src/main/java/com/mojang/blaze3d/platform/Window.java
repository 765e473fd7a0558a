package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the game window: its size and the keys held down on it. Nothing native is opened.
 */
public class Window {
    public final Set<Integer> keysDown = new HashSet<>();
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long handle() {
        return 1L;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
