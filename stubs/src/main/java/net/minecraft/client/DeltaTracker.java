package net.minecraft.client;

/**
 * Stand-in for the game's frame timer: the partial tick of the frame being drawn.
 */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
