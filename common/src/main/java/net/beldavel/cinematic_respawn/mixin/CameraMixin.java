/*
 * After Camera.setup finishes, replaces the camera's yaw and pitch with the values
 * RespawnCinematicController derives from them for the partial tick. It also lifts the camera
 * straight up by the controller's vertical offset when that offset is positive.
 */
package net.beldavel.cinematic_respawn.mixin;

import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    public abstract Vec3 getPosition();

    @Shadow
    public abstract float getXRot();

    @Shadow
    public abstract float getYRot();

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(method = "setup", at = @At("RETURN"))
    private void cinematicRespawn$offsetDeathCamera(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean thirdPersonReverse,
            float partialTick,
            CallbackInfo callbackInfo
    ) {
        float camYRot = RespawnCinematicController.cameraYaw(this.getYRot(), partialTick);
        float camXRot = RespawnCinematicController.cameraPitch(this.getXRot(), partialTick);
        // Rotation is set only when either angle changed, leaving the vanilla orientation
        // untouched otherwise.
        if (camYRot != this.getYRot() || camXRot != this.getXRot()) {
            this.setRotation(camYRot, camXRot);
        }

        double yOffset = RespawnCinematicController.cameraYOffset(partialTick);
        // A zero or negative offset leaves the position as vanilla computed it, and a positive one
        // moves only the Y coordinate.
        if (yOffset > 0.0D) {
            this.setPosition(this.getPosition().add(0.0D, yOffset, 0.0D));
        }
    }
}
