/*
 * Runs a client-side death-to-respawn cinematic as a static state machine: tick is called once per
 * client tick to advance phases, while the render hooks cameraYOffset, cameraYaw, cameraPitch and
 * fadeAlpha read the same state with a partial tick to shape the camera between ticks. The normal
 * path is IDLE to CAMERA_RISE when the player is dead, then FADE_OUT, then RESPAWNING with
 * auto-respawn or MANUAL_DEATH_SCREEN without it, then WAKE_UP once onPlayerClone reports the new
 * player, then FINISHED and back to IDLE. All timing comes from stateTicks, which transitionTo
 * zeroes. One shared trajectory holds the camera height and roof obstacles. RespawnScreens reports
 * screen changes and loading into this class.
 */
package net.beldavel.cinematic_respawn.client;

import net.beldavel.cinematic_respawn.animation.CameraTrajectory;
import net.beldavel.cinematic_respawn.animation.CinematicMath;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public final class RespawnCinematicController {
    private static final int FADE_OUT_TICKS = 1;
    private static final int WAKE_UP_INITIALIZATION_DELAY_TICKS = 1;
    private static final int RESPAWN_RESTABILIZATION_TICKS = 60;
    private static final float LOOK_DOWN_PITCH = 82.0F;
    /**
     * Single shared trajectory: start and the wake-up initialization set its height and roof, and
     * clearObstacleState empties its obstacles.
     */
    private static final CameraTrajectory TRAJECTORY = new CameraTrajectory();

    private static State state = State.IDLE;
    private static int stateTicks;
    private static boolean respawnRequested;
    private static boolean respawnLevelChangeInProgress;
    private static float wakeStartYaw;
    /**
     * While true, the render hooks leave the camera unchanged and fadeAlpha stays at 1, because
     * the new world may not be ready yet.
     */
    private static boolean wakeUpInitializationPending;
    private static int wakeUpInitializationDelayTicks;

    private RespawnCinematicController() {
    }

    public static void tick(Minecraft minecraft) {
        // Screen bookkeeping runs first, even on ticks where the controller then resets.
        RespawnScreens.tick(minecraft);

        // With no client, level or player, for example after leaving a world, the cinematic is
        // dropped and restarts from IDLE.
        if (minecraft == null || minecraft.level == null || minecraft.player == null) {
            reset();
            return;
        }

        LocalPlayer player = minecraft.player;

        if (state == State.IDLE) {
            if (player.isDeadOrDying()) {
                start();
            }

            return;
        }

        switch (state) {
            case CAMERA_RISE -> {
                TRAJECTORY.updateRise(stateTicks, RespawnCinematicConfig.current().sequenceSpeed());
                if (isPhaseComplete(CameraTrajectory.CAMERA_RISE_TICKS)
                        && TRAJECTORY.isRiseTransitionComplete()) {
                    transitionTo(State.FADE_OUT);
                }
            }
            case FADE_OUT -> {
                if (isPhaseComplete(FADE_OUT_TICKS)) {
                    if (shouldAutoRespawn()) {
                        transitionTo(State.RESPAWNING);
                    } else {
                        openManualRespawnScreen(minecraft);
                    }
                }
            }
            case RESPAWNING -> {
                if (minecraft.isPaused()) {
                    // Returning here also skips the stateTicks increment, so paused time does not
                    // count toward the fallback timeout.
                    return;
                }

                if (!minecraft.player.isDeadOrDying()) {
                    // The player is alive again before any clone callback has arrived, so the
                    // respawn is treated as done here.
                    onPlayerClone();
                    return;
                }

                if (!respawnRequested) {
                    respawnRequested = true;
                    // The respawn is requested once. The early return skips this tick's increment,
                    // so the 60-tick timeout starts counting on the next tick.
                    minecraft.player.respawn();
                    return;
                }

                // Fall back to the manual death screen if the respawn never arrives
                if (stateTicks >= RESPAWN_RESTABILIZATION_TICKS) {
                    // If another menu is open, this call does nothing and the check repeats on
                    // every later tick.
                    openManualRespawnScreen(minecraft);
                }
            }
            case WAKE_UP -> {
                if (!initializeWakeUp(minecraft)) {
                    // Returning skips the increment, so wake-up timing starts only once
                    // initialization has succeeded.
                    return;
                }

                TRAJECTORY.updateWakeUp(stateTicks, RespawnCinematicConfig.current().sequenceSpeed());
                if (isPhaseComplete(CameraTrajectory.WAKE_UP_TICKS)
                        && TRAJECTORY.isWakeUpTransitionComplete()) {
                    transitionTo(State.FINISHED);
                }
            }
            case MANUAL_DEATH_SCREEN -> {
                if (!player.isDeadOrDying()) {
                    reset();
                }
            }
            // FINISHED lasts one tick, during which isActive is already false, and then everything
            // is reset.
            case FINISHED -> reset();
            default -> {
            }
        }

        stateTicks++;
    }

    /**
     * Starts the cinematic only from IDLE and only while the player is dead, so a repeated call
     * during a running sequence has no effect.
     */
    public static void onDeathScreenOpening(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        if (state == State.IDLE && minecraft.player.isDeadOrDying()) {
            start();
        }
    }

    /**
     * Returns true when the caller should drop the screen change. This happens only with
     * auto-respawn on and no manual death screen showing, and only for an explicit DeathScreen or
     * for a change to no screen while the dead player has none open. Suppressing it also starts
     * the cinematic.
     */
    public static boolean shouldSuppressDeathScreen(Minecraft minecraft, Screen nextScreen) {
        if (!shouldAutoRespawn() || isManualDeathScreenOpen()) {
            return false;
        }

        boolean openingDeathScreen = nextScreen instanceof DeathScreen;
        boolean vanillaWillCreateDeathScreen =
                nextScreen == null
                        && minecraft != null
                        && minecraft.screen == null
                        && minecraft.player != null
                        && minecraft.player.isDeadOrDying();

        if (!openingDeathScreen && !vanillaWillCreateDeathScreen) {
            return false;
        }

        onDeathScreenOpening(minecraft);
        return true;
    }

    /**
     * A pending deferred death screen is always discarded here, even when no cinematic is running.
     */
    public static void onPlayerClone() {
        RespawnScreens.clearDeferredDeathScreen();

        if (state == State.IDLE) {
            return;
        }

        clearObstacleState();

        Minecraft minecraft = Minecraft.getInstance();
        TRAJECTORY.setHeight(CinematicEnvironment.targetCameraYOffset(minecraft));
        // Defer environment detection until the new world state has settled
        wakeUpInitializationPending = true;
        wakeUpInitializationDelayTicks = WAKE_UP_INITIALIZATION_DELAY_TICKS;
        transitionTo(State.WAKE_UP);
    }

    public static void reset() {
        RespawnScreens.clearDeferredDeathScreen();
        state = State.IDLE;
        stateTicks = 0;
        respawnRequested = false;
        respawnLevelChangeInProgress = false;
        TRAJECTORY.reset();
        wakeStartYaw = 0.0F;
        clearObstacleState();
    }

    /**
     * The flag is true only if the player is dead when the level change begins, which marks the
     * change as caused by a respawn.
     */
    public static void onLevelChangeStarting(Minecraft minecraft) {
        respawnLevelChangeInProgress =
                minecraft != null
                        && minecraft.player != null
                        && minecraft.player.isDeadOrDying();
    }

    public static void onLevelChangeFinished() {
        respawnLevelChangeInProgress = false;
    }

    public static boolean isRespawnLevelChangeInProgress() {
        return respawnLevelChangeInProgress;
    }

    public static boolean isActive() {
        return state != State.IDLE && state != State.FINISHED;
    }

    public static boolean isCameraTransitionActive() {
        return isCameraTransitionState(state);
    }

    /**
     * The hand is hidden during both camera moves, the fade and the manual death screen, but not
     * while waiting in RESPAWNING.
     */
    public static boolean shouldHideHand() {
        return isCameraTransitionState(state)
                || state == State.FADE_OUT
                || state == State.MANUAL_DEATH_SCREEN;
    }

    public static boolean isManualDeathScreenOpen() {
        return state == State.MANUAL_DEATH_SCREEN;
    }

    public static boolean canSkip() {
        return RespawnCinematicConfig.current().allowSkip()
                && isSkippableState(state);
    }

    /**
     * Skipping is ignored while any screen other than a death screen or receiving-level screen is
     * open. Skipping WAKE_UP ends the sequence, and skipping the rise or fade goes straight to
     * respawning or the manual screen.
     */
    public static void skip() {
        if (!canSkip()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft != null
                && minecraft.screen != null
                && !(minecraft.screen instanceof DeathScreen)
                && !(minecraft.screen instanceof ReceivingLevelScreen)) {
            return;
        }

        clearObstacleState();

        if (state == State.WAKE_UP) {
            transitionTo(State.FINISHED);
            return;
        }

        if (shouldAutoRespawn()) {
            transitionTo(State.RESPAWNING);
        } else {
            openManualRespawnScreen(minecraft);
        }
    }

    public static double cameraYOffset(float partialTick) {
        if (!isActive() || state == State.WAKE_UP && wakeUpInitializationPending) {
            return 0.0D;
        }

        if (state == State.CAMERA_RISE) {
            return TRAJECTORY.riseOffset(
                    stateTicks + partialTick,
                    RespawnCinematicConfig.current().sequenceSpeed()
            );
        }

        if (state == State.WAKE_UP) {
            return TRAJECTORY.wakeUpOffset(
                    stateTicks + partialTick,
                    RespawnCinematicConfig.current().sequenceSpeed()
            );
        }

        // FADE_OUT, RESPAWNING and MANUAL_DEATH_SCREEN hold the camera at the trajectory's waiting
        // offset.
        return TRAJECTORY.waitingOffset();
    }

    public static float cameraYaw(float currentYaw, float partialTick) {
        if (!isActive() || state == State.WAKE_UP && wakeUpInitializationPending) {
            return currentYaw;
        }

        if (state == State.WAKE_UP) {
            double progress =
                    progress(stateTicks + partialTick, CameraTrajectory.WAKE_UP_TICKS);

            return CinematicMath.lerpDegrees(
                    wakeStartYaw,
                    currentYaw,
                    CinematicMath.smoothStep(progress)
            );
        }

        // Remember the yaw so the wake-up can blend back from it
        wakeStartYaw = currentYaw;
        return currentYaw;
    }

    public static float cameraPitch(float currentPitch, float partialTick) {
        if (!isActive() || state == State.WAKE_UP && wakeUpInitializationPending) {
            return currentPitch;
        }

        if (state == State.WAKE_UP) {
            double progress =
                    progress(stateTicks + partialTick, CameraTrajectory.WAKE_UP_TICKS);

            // This blends from the fixed 82-degree look-down back to the player's pitch. If the
            // eased value is 0 the result is 82, and if it is 1 the result is currentPitch.
            return (float) (
                    LOOK_DOWN_PITCH
                            + (currentPitch - LOOK_DOWN_PITCH)
                            * CinematicMath.smoothStep(progress)
            );
        }

        double progress =
                state == State.CAMERA_RISE
                        ? progress(stateTicks + partialTick, CameraTrajectory.CAMERA_RISE_TICKS)
                        : 1.0D;

        double eased = CinematicMath.smoothStep(progress);
        // Math.max means the camera only ever tilts further down. With currentPitch 10 and an
        // eased value of 0.5, the result is 10 + (82 - 10) * 0.5 = 46, while a pitch of 90 stays
        // at 90.
        float targetPitch = Math.max(currentPitch, LOOK_DOWN_PITCH);

        return (float) (currentPitch + (targetPitch - currentPitch) * eased);
    }

    public static float fadeAlpha(float partialTick) {
        // The loading check comes before isActive, so the screen stays fully faded even when no
        // cinematic is running.
        if (RespawnScreens.isLoading()) {
            return 1.0F;
        }

        if (!isActive()) {
            return 0.0F;
        }

        if (state == State.CAMERA_RISE) {
            return TRAJECTORY.riseFade(
                    stateTicks,
                    partialTick,
                    RespawnCinematicConfig.current().sequenceSpeed()
            );
        }

        if (state == State.WAKE_UP && !wakeUpInitializationPending) {
            return TRAJECTORY.wakeUpFade(
                    stateTicks,
                    partialTick,
                    RespawnCinematicConfig.current().sequenceSpeed()
            );
        }

        // Returns 1 for the fade, respawning, manual-screen and pending wake-up states.
        return 1.0F;
    }

    private static void start() {
        // Obstacles are cleared before detectRoof, so when no roof is found the trajectory keeps
        // no roof from an earlier death.
        clearObstacleState();
        transitionTo(State.CAMERA_RISE);
        respawnRequested = false;
        Minecraft minecraft = Minecraft.getInstance();
        TRAJECTORY.setHeight(CinematicEnvironment.targetCameraYOffset(minecraft));
        detectRoof(minecraft);
    }

    private static void transitionTo(State nextState) {
        state = nextState;
        stateTicks = 0;
    }

    /**
     * Converts ticks into a progress fraction for the given duration, scaled by the configured
     * sequence speed. isPhaseComplete treats a fraction of at least 1 as the end of the phase.
     */
    private static double progress(float ticks, int durationTicks) {
        return CinematicMath.progress(
                ticks,
                durationTicks,
                RespawnCinematicConfig.current().sequenceSpeed()
        );
    }

    private static boolean isPhaseComplete(int durationTicks) {
        return progress(stateTicks, durationTicks) >= 1.0D;
    }

    private static boolean shouldAutoRespawn() {
        return RespawnCinematicConfig.current().autoRespawn();
    }

    private static boolean isCameraTransitionState(State value) {
        return value == State.CAMERA_RISE || value == State.WAKE_UP;
    }

    private static boolean isSkippableState(State value) {
        return value == State.CAMERA_RISE
                || value == State.FADE_OUT
                || value == State.WAKE_UP;
    }

    private static void detectRoof(Minecraft minecraft) {
        CinematicEnvironment.RoofOffsets roof = CinematicEnvironment.findRoof(minecraft);

        if (roof != null) {
            TRAJECTORY.configureRoof(roof.approach, roof.exit);
        }
    }

    /**
     * Returns false while loading, during the one-tick delay, and until the live player stands in
     * a loaded chunk outside the receiving-level screen. Only then are height and roof measured
     * again for the new position, and only then is the pending flag cleared.
     */
    private static boolean initializeWakeUp(Minecraft minecraft) {
        if (RespawnScreens.isLoading()) {
            return false;
        }

        if (!wakeUpInitializationPending) {
            return true;
        }

        if (wakeUpInitializationDelayTicks > 0) {
            wakeUpInitializationDelayTicks--;
            return false;
        }

        if (minecraft == null
                || minecraft.level == null
                || minecraft.player == null
                || minecraft.player.isDeadOrDying()
                || minecraft.screen instanceof ReceivingLevelScreen
                || !minecraft.level.hasChunkAt(minecraft.player.blockPosition())) {
            return false;
        }

        TRAJECTORY.setHeight(CinematicEnvironment.targetCameraYOffset(minecraft));
        detectRoof(minecraft);
        wakeUpInitializationPending = false;
        return true;
    }

    private static void clearObstacleState() {
        TRAJECTORY.clearObstacles();
        wakeUpInitializationPending = false;
        wakeUpInitializationDelayTicks = 0;
    }

    /**
     * Reuses a death screen in this order: the deferred one, then one that is already showing,
     * then a new one built with the level's hardcore flag.
     */
    private static void openManualRespawnScreen(Minecraft minecraft) {
        if (minecraft != null && minecraft.screen != null
                && !(minecraft.screen instanceof DeathScreen)) {
            return;
        }

        if (minecraft == null || minecraft.player == null || minecraft.level == null) {
            return;
        }

        DeathScreen deathScreen = RespawnScreens.takeDeferredDeathScreen();

        if (deathScreen == null) {
            deathScreen =
                    minecraft.screen instanceof DeathScreen existing
                            ? existing
                            : new DeathScreen(
                            null,
                            minecraft.level.getLevelData().isHardcore()
                    );
        }

        showManualDeathScreen(minecraft, deathScreen);
    }

    /**
     * Also called from RespawnScreens when a retained death screen is reopened. setScreen is
     * skipped when this screen is already current, so it is not opened twice.
     */
    static void showManualDeathScreen(Minecraft minecraft, DeathScreen screen) {
        clearObstacleState();
        transitionTo(State.MANUAL_DEATH_SCREEN);

        if (minecraft.screen != screen) {
            minecraft.setScreen(screen);
        }
    }

    private enum State {
        IDLE,
        CAMERA_RISE,
        FADE_OUT,
        RESPAWNING,
        WAKE_UP,
        MANUAL_DEATH_SCREEN,
        FINISHED
    }
}
