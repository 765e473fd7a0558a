package net.minecraft.client.renderer;

/**
 * Stand-in for a dimension's sky settings: the cloud height (NaN for no clouds).
 */
public class DimensionSpecialEffects {
    private final float cloudHeight;

    public DimensionSpecialEffects(float cloudHeight) {
        this.cloudHeight = cloudHeight;
    }

    public float getCloudHeight() {
        return cloudHeight;
    }
}
