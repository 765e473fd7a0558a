package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for a game entity: position, eye height and look rotation.
 */
public class Entity {
    /**
     * Fixed standing eye height; the game's varies with pose, such as sneaking.
     */
    private static final double EYE_HEIGHT = 1.62;

    private final double x;
    private final double y;
    private final double z;
    private float yRot;
    private float xRot;

    public Entity(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + EYE_HEIGHT;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
