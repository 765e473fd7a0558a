package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's camera: first-person setup at the entity's eye, which mixins may adjust.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    /**
     * Level, detached, thirdPersonReverse and partialTick are ignored, so unlike the game this
     * neither interpolates the position between ticks nor moves the camera back for third person.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(new Vec3(entity.getX(), entity.getEyeY(), entity.getZ()));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
