/*
 * Swaps the rendered view for a private camera entity while the respawn cinematic runs, and puts
 * the player's state back afterward. beginFrame first undoes any frame still open, then saves the
 * current view, four game settings and the player's yaw and pitch with their previous values. It
 * then places the camera at the player's interpolated eye point plus offsets from
 * RespawnCinematicController, and makes it the view. endFrame writes every saved value back, and
 * restore also drops the camera so the next frame builds a new one.
 */
package net.beldavel.cinematic_respawn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public final class CinematicCamera {
    /**
     * Eye height added to the interpolated feet position, and also used by eyeY.
     */
    private static final float VANILLA_CAMERA_HEIGHT = 1.62F;
    private static CameraEntity camera;
    private static EntityLivingBase frameView;
    private static EntityPlayerSP framePlayer;
    private static int framePerspective;
    private static boolean frameHideGui;
    private static boolean frameDebugCamera;
    private static boolean frameSmoothCamera;
    private static float frameYaw;
    private static float framePitch;
    private static float framePreviousYaw;
    private static float framePreviousPitch;
    private static float framePartialTick;

    private CinematicCamera() {
    }

    public static void beginFrame(Minecraft minecraft, float renderPartialTicks, float animationPartialTicks) {
        // With no cinematic, player or world, any open frame is closed and the camera discarded.
        if (!RespawnCinematicController.isActive() || minecraft.field_71439_g == null || minecraft.field_71441_e == null) {
            restore(minecraft);
            return;
        }

        // Closes the previous frame before taking the new snapshot, so the snapshot holds the
        // player's real settings and not the overridden ones, such as perspective 0.
        endFrame(minecraft);

        EntityPlayerSP player = minecraft.field_71439_g;
        frameView = minecraft.field_71451_h;
        framePlayer = player;
        framePerspective = minecraft.field_71474_y.field_74320_O;
        frameHideGui = minecraft.field_71474_y.field_74319_N;
        frameDebugCamera = minecraft.field_71474_y.field_74325_U;
        frameSmoothCamera = minecraft.field_71474_y.field_74326_T;
        frameYaw = player.field_70177_z;
        framePitch = player.field_70125_A;
        framePreviousYaw = player.field_70126_B;
        framePreviousPitch = player.field_70127_C;
        framePartialTick = renderPartialTicks;

        // A camera built for another world is replaced whenever the world object changes.
        if (camera == null || camera.field_70170_p != minecraft.field_71441_e) {
            camera = new CameraEntity(minecraft.field_71441_e);
        }

        minecraft.field_71474_y.field_74320_O = 0;
        minecraft.field_71474_y.field_74319_N = false;
        minecraft.field_71474_y.field_74325_U = false;
        minecraft.field_71474_y.field_74326_T = false;

        // Linear interpolation between the last-tick and current positions: a previous X of 10, a
        // current X of 12 and a partial tick of 0.25 give 10.5.
        double cameraX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * renderPartialTicks;
        double baseCameraY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * renderPartialTicks
            - player.field_70129_M + VANILLA_CAMERA_HEIGHT;
        double cameraY = baseCameraY + RespawnCinematicController.cameraYOffset(animationPartialTicks);
        double cameraZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * renderPartialTicks;
        float cameraYaw = RespawnCinematicController.cameraYaw(frameYaw, animationPartialTicks);
        float cameraPitch = RespawnCinematicController.cameraPitch(framePitch, animationPartialTicks);
        camera.prepare(cameraX, cameraY, cameraZ, cameraYaw, cameraPitch);

        minecraft.field_71451_h = camera;
    }

    public static void endFrame(Minecraft minecraft) {
        if (framePlayer == null) {
            return;
        }

        // Restores the saved view only if the camera is still the view, so a view set by other
        // code in the meantime is kept.
        if (minecraft.field_71451_h == camera) {
            minecraft.field_71451_h = frameView;
        }
        // The saved angles go back only onto the same player object, so a replacement player is
        // never overwritten.
        if (framePlayer == minecraft.field_71439_g) {
            framePlayer.field_70177_z = frameYaw;
            framePlayer.field_70125_A = framePitch;
            framePlayer.field_70126_B = framePreviousYaw;
            framePlayer.field_70127_C = framePreviousPitch;
        }

        minecraft.field_71474_y.field_74320_O = framePerspective;
        minecraft.field_71474_y.field_74319_N = frameHideGui;
        minecraft.field_71474_y.field_74325_U = frameDebugCamera;
        minecraft.field_71474_y.field_74326_T = frameSmoothCamera;

        if (minecraft.field_71441_e != null && minecraft.field_71439_g != null) {
            // Runs with the saved partial tick after the settings are back, and only while a world
            // and a player exist.
            minecraft.field_71460_t.func_78473_a(framePartialTick);
        }

        // Clearing framePlayer marks no frame as open, so later endFrame calls return at once.
        framePlayer = null;
        frameView = null;
    }

    public static void restore(Minecraft minecraft) {
        endFrame(minecraft);
        camera = null;
    }

    /**
     * Same height formula as the camera, but from the current position without interpolation.
     */
    public static double eyeY(EntityPlayerSP player) {
        return player.field_70163_u - player.field_70129_M + VANILLA_CAMERA_HEIGHT;
    }

    private static final class CameraEntity extends EntityLivingBase {
        private CameraEntity(World world) {
            super(world);
            field_70145_X = true;
            field_70129_M = 1.62F;
        }

        @Override
        public float func_70047_e() {
            return 0.0F;
        }

        @Override
        public ItemStack func_70694_bm() {
            return null;
        }

        @Override
        public ItemStack func_71124_b(int slot) {
            return null;
        }

        @Override
        public void func_70062_b(int slot, ItemStack stack) {
        }

        @Override
        public ItemStack[] func_70035_c() {
            // Each call returns a new array of 5 null slots.
            return new ItemStack[5];
        }

        /**
         * Copies position and rotation into the previous-value fields too, so any interpolation
         * between previous and current gives exactly this point for every partial tick.
         */
        private void prepare(double x, double y, double z, float yaw, float pitch) {
            func_70107_b(x, y, z);
            field_70177_z = yaw;
            field_70125_A = pitch;
            field_70142_S = x;
            field_70169_q = x;
            field_70137_T = y;
            field_70167_r = y;
            field_70136_U = z;
            field_70166_s = z;
            field_70126_B = yaw;
            field_70127_C = pitch;
        }
    }
}
