/*
 * Hooks into Minecraft to report level changes to RespawnCinematicController, to cancel certain
 * screen changes, and to hold back input during a camera transition.
 */
package net.beldavel.cinematic_respawn.mixin;

import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.beldavel.cinematic_respawn.client.RespawnScreens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /**
     * The HEAD and RETURN hooks bracket setLevel, so the controller sees both the start and the
     * end of each level switch.
     */
    @Inject(method = "setLevel", at = @At("HEAD"))
    private void cinematicRespawn$beginLevelChange(CallbackInfo callbackInfo) {
        RespawnCinematicController.onLevelChangeStarting((Minecraft) (Object) this);
    }

    @Inject(method = "setLevel", at = @At("RETURN"))
    private void cinematicRespawn$finishLevelChange(CallbackInfo callbackInfo) {
        RespawnCinematicController.onLevelChangeFinished();
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void cinematicRespawn$suppressDeathScreen(Screen screen, CallbackInfo callbackInfo) {
        // RespawnScreens gets the first say, and once it cancels the change, the death screen
        // check is skipped.
        if (RespawnScreens.interceptScreenChange(Minecraft.getInstance(), screen)) {
            callbackInfo.cancel();
            return;
        }

        Minecraft minecraft = (Minecraft) (Object) this;
        if (RespawnCinematicController.shouldSuppressDeathScreen(minecraft, screen)) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void cinematicRespawn$handleTransitionInput(CallbackInfo callbackInfo) {
        if (!RespawnCinematicController.isCameraTransitionActive()) {
            return;
        }

        Minecraft minecraft = (Minecraft) (Object) this;
        // The mouse is grabbed again only when no screen is open, so an open screen keeps its
        // cursor.
        if (minecraft.screen == null) {
            minecraft.mouseHandler.grabMouse();
        }

        // Draining queued inventory presses before handleKeybinds runs keeps the inventory from
        // opening during the transition.
        while (minecraft.options.keyInventory.consumeClick()) {
        }
    }
}
