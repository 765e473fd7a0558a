package net.beldavel.cinematic_respawn.fabric.mixin;

import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.beldavel.cinematic_respawn.fabric.client.Cinematic_respawnFabricClient;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fully suppresses the HUD while the cinematic camera transition is active,
 *  and instead draws the fade layer on top of the world. */
@Mixin(value = Gui.class)
public abstract class GuiMixin {

    /**
     * HEAD injection runs the check before any original drawing happens.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void cinematicRespawn$suppressHud(GuiGraphicsExtractor guiGraphics,
                 DeltaTracker deltaTracker, CallbackInfo callbackInfo) {
        if (RespawnCinematicController.isCameraTransitionActive()) {
            // The fade is drawn here because the cancelled HUD path will not run this frame.
            Cinematic_respawnFabricClient.renderFade(guiGraphics, deltaTracker);
            // Cancelling at HEAD skips the whole original HUD draw for this frame, so nothing from
            // it reaches the screen.
            callbackInfo.cancel();
        }
    }
}
