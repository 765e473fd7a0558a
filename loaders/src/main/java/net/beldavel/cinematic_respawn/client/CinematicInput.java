/*
 * While the cinematic runs without the manual death screen, replaces the player's movement input
 * with a fresh MovementInput, zeroes two movement fields and calls func_70031_b(false) on every
 * update. restore puts the original input back if the blocking object is still installed.
 */
package net.beldavel.cinematic_respawn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.MovementInput;

public final class CinematicInput {
    private static EntityPlayerSP player;
    private static MovementInput original;
    private static MovementInput blocked;

    private CinematicInput() {
    }

    public static boolean isBlocked() {
        return RespawnCinematicController.isActive() && !RespawnCinematicController.isManualDeathScreenOpen();
    }

    public static void update(Minecraft minecraft) {
        // A different player, or the end of blocking, first returns the held input.
        if (player != minecraft.field_71439_g || !isBlocked()) {
            restore();
        }

        if (minecraft.field_71439_g == null || !isBlocked()) {
            return;
        }

        // Installs again when nothing is held, or when other code has replaced the blocking input.
        if (player == null || player.field_71158_b != blocked) {
            player = minecraft.field_71439_g;
            original = player.field_71158_b;
            blocked = new MovementInput();
            player.field_71158_b = blocked;
        }

        player.field_70702_br = 0.0F;
        player.field_70701_bs = 0.0F;
        player.func_70031_b(false);
    }

    public static void restore() {
        if (player != null && player.field_71158_b == blocked) {
            player.field_71158_b = original;
        }

        player = null;
        original = null;
        blocked = null;
    }
}
