/*
 * Marks each level-loading screen, when it is built, with whether it belongs to a respawn, and
 * exposes that mark and a window-sized setup through the RespawnLoadingScreen interface.
 */
package net.beldavel.cinematic_respawn.mixin;

import net.beldavel.cinematic_respawn.client.RespawnCinematicController;
import net.beldavel.cinematic_respawn.screen.RespawnLoadingScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ReceivingLevelScreen.class)
public abstract class ReceivingLevelScreenMixin implements RespawnLoadingScreen {
    /**
     * Read only once, at construction, so the mark stays fixed after the level change finishes.
     */
    @Unique
    private boolean cinematicRespawn$respawnLoading;

    /**
     * MinecraftMixin brackets each level change, so a screen created inside a respawn's level change
     * is marked here.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void cinematicRespawn$markRespawnLoading(CallbackInfo callbackInfo) {
        this.cinematicRespawn$respawnLoading = RespawnCinematicController.isRespawnLevelChangeInProgress();
    }

    @Override
    public boolean cinematicRespawn$isRespawnLoading() {
        return this.cinematicRespawn$respawnLoading;
    }

    @Override
    public void cinematicRespawn$initializeBehindMenu() {
        // Lays the screen out at the window's GUI-scaled size without calling setScreen, so it can
        // tick while another menu stays shown.
        Minecraft minecraft = Minecraft.getInstance();
        ((Screen) (Object) this).init(
                minecraft,
                minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight()
        );
    }
}
