/*
 * Runs a client-side death cinematic as a state machine held in static fields. When the local
 * player is dead, the camera rises above the death spot while the fade alpha climbs to 1. The
 * class then either asks for a respawn itself or reopens the vanilla death screen, and after
 * respawn it lowers the camera back to the player while the fade clears. tick advances the state
 * once per client tick, and cameraYOffset, cameraYaw, cameraPitch and fadeAlpha read the same
 * fields with a partial tick for rendering. A block found above the eye is passed by jumping the
 * camera while a short fade covers the screen. Wake-up waits for onPlayerClone and then
 * onPlayerPositionSynchronized before it measures the respawn surroundings.
 */
package net.beldavel.cinematic_respawn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Runs the client cinematic as a light visual layer above Minecraft's normal death/respawn logic.
 */
public final class RespawnCinematicController {
    /**
     * Phase lengths in unscaled ticks; progress divides elapsed ticks by these after multiplying
     * by sequenceSpeed, so at speed 2 the 90-tick rise completes after 45 ticks.
     */
    private static final int CAMERA_RISE_TICKS = 90;
    private static final int FADE_OUT_TICKS = 1;
    private static final int WAKE_UP_TICKS = 80;

    /**
     * Obstacle fade lengths, scaled by sequenceSpeed through scaledProgress: the cover fade takes
     * 2 ticks and the return to the base fade takes 3.
     */
    private static final int OBSTACLE_FADE_OUT_TICKS = 2;
    private static final int OBSTACLE_FADE_RETURN_TICKS = 3;
    /**
     * Extra ticks initializeWakeUp waits after the position sync before it measures the respawn
     * area.
     */
    private static final int WAKE_UP_INITIALIZATION_DELAY_TICKS = 1;
    /**
     * Compared with raw stateTicks, not scaled by sequenceSpeed: if no living player appears
     * within 60 ticks of RESPAWNING, the manual death screen opens instead.
     */
    private static final int RESPAWN_RESTABILIZATION_TICKS = 60;
    /**
     * A radius of 1 makes detectRoof scan a 3 by 3 block column around the camera.
     */
    private static final int ROOF_SCAN_RADIUS = 1;
    /**
     * A collision box counts as overhead when the camera's x and z fall within 0.25 blocks of its
     * horizontal extent.
     */
    private static final double ROOF_HORIZONTAL_PADDING = 0.25D;
    /**
     * Fixed rise height in blocks above the eye, returned by calculateTargetCameraYOffset.
     */
    private static final double FALLBACK_RISE_HEIGHT = 80.0D;
    /**
     * Gap kept below a roof's underside when approaching and above its top when leaving it.
     */
    private static final double OBSTACLE_CLEARANCE = 0.05D;
    private static final double COLLISION_EPSILON = 0.00001D;

    /**
     * Pitch in degrees that the rise eases toward and that wake-up starts from; positive pitch
     * looks down in Minecraft.
     */
    private static final float LOOK_DOWN_PITCH = 82.0F;

    /**
     * stateTicks counts ticks since the last transitionTo, and respawnRequested makes RESPAWNING
     * call respawn at most once.
     */
    private static State state = State.IDLE;
    private static int stateTicks;
    private static boolean respawnRequested;

    // Initial camera lift captured at the moment the death screen appears.
    private static double targetCameraYOffset;

    // Camera height above the death position before wake-up starts.
    private static double skyCameraYOffset;

    // Captures the last rendered death-camera yaw to smoothly interpolate it toward the respawned player's yaw.
    private static float wakeStartYaw;

    /**
     * roofDetected is set only by detectRoof. roofTeleportPending holds until the camera reaches
     * the roof, and roofTeleported marks that the jump happened. The two offsets are the camera
     * heights just below the first obstacle and just above the highest one. roofTrajectoryBoost is
     * added to the rise height after the jump.
     */
    private static boolean roofDetected;
    private static boolean roofTeleportPending;
    private static boolean roofTeleported;
    private static double roofApproachYOffset;
    private static double roofExitYOffset;
    private static double roofTrajectoryBoost;

    // Once the wake-up descent reaches a roof, the camera continues from just below it down to the player.
    private static boolean wakeFinalApproachActive;
    /**
     * Offset and wake progress at the moment the descent passed the roof; cameraWakeUpYOffset
     * continues from them.
     */
    private static double wakeFinalApproachStartYOffset;
    private static double wakeFinalApproachStartProgress;

    /**
     * While adaptiveFadeActive is true, these values override the base fade curves. The returning
     * flag selects the blend back to the base fade, and the previous and current alphas are the
     * last two tick values that fadeAlpha interpolates between.
     */
    private static boolean adaptiveFadeActive;
    private static boolean adaptiveFadeReturning;
    private static int adaptiveFadeTicks;
    private static float adaptiveFadeStartAlpha;
    private static float previousAdaptiveFadeAlpha;
    private static float adaptiveFadeAlpha;

    /**
     * Wake-up gating: initialization is pending from onPlayerClone until the sync flag is set, the
     * delay has run out and the chunk is loaded.
     */
    private static boolean wakeUpInitializationPending;
    private static int wakeUpInitializationDelayTicks;
    private static boolean wakeUpPositionSynchronized;

    private RespawnCinematicController() {
    }

    /**
     * Must be called once per client tick. A missing level or player resets everything, so the
     * cinematic never carries across a world change.
     */
    public static void tick(Minecraft minecraft) {
        if (minecraft == null || minecraft.level == null || minecraft.player == null) {
            reset();
            return;
        }

        LocalPlayer player = minecraft.player;

        // Start detection is state-based, not screen-based.
        if (state == State.IDLE) {
            // Starting depends on the player's health state, so the cinematic also begins when no
            // death screen open is ever seen.
            if (player.isDeadOrDying()) {
                start();
            }

            // Returning here keeps stateTicks at 0 while idle.
            return;
        }

        switch (state) {
            case CAMERA_RISE -> {
                // The roof update runs before the completion check so that a pending jump or an
                // active cover fade can hold the phase open past its 90 ticks.
                updateObstacleTransition();

                if (isPhaseComplete(CAMERA_RISE_TICKS)
                        && !roofTeleportPending
                        && !adaptiveFadeActive) {
                    transitionTo(State.FADE_OUT);
                }
            }

            case FADE_OUT -> {
                if (isPhaseComplete(FADE_OUT_TICKS)) {
                    // The auto-respawn setting is read when the fade ends, so a change made during
                    // the rise still applies.
                    if (RespawnCinematicConfig.current().autoRespawn()) {
                        transitionTo(State.RESPAWNING);
                    } else {
                        openManualRespawnScreen(minecraft);
                    }
                }
            }

            case RESPAWNING -> {
                // A living player means the respawn already happened. Returning skips the
                // increment so WAKE_UP starts at tick 0.
                if (!minecraft.player.isDeadOrDying()) {
                    onPlayerClone();
                    return;
                }

                // The first RESPAWNING tick sends the respawn, and its return also leaves
                // stateTicks at 0.
                if (!respawnRequested) {
                    respawnRequested = true;
                    minecraft.player.respawn();
                    return;
                }

                if (stateTicks >= RESPAWN_RESTABILIZATION_TICKS) {
                    openManualRespawnScreen(minecraft);
                }
            }

            case WAKE_UP -> {
                // A false result means wake-up is still waiting. Returning keeps stateTicks at 0,
                // so the descent starts from the top once initialization succeeds.
                if (!initializeWakeUp(minecraft)) {
                    return;
                }

                updateWakeUpObstacleTransition();

                // roofTeleported is cleared by updateWakeUpObstacleTransition one tick after the
                // pass, so completion waits for that tick and for the return fade.
                if (isPhaseComplete(WAKE_UP_TICKS)
                        && !roofTeleportPending
                        && !roofTeleported
                        && !adaptiveFadeActive) {
                    transitionTo(State.FINISHED);
                }
            }

            case MANUAL_DEATH_SCREEN -> {
                // Once the player is alive again the controller goes idle, unless
                // onPlayerPositionSynchronized has already moved it into WAKE_UP.
                if (!player.isDeadOrDying()) {
                    reset();
                }
            }

            // FINISHED lasts one tick, and isActive already reports false during it.
            case FINISHED -> reset();

            default -> {
            }
        }

        // Runs for every state whose branch did not return early.
        stateTicks++;
    }

    /**
     * Only an idle controller starts, so repeated death-screen opens during a running cinematic do
     * not restart it.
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
     * Suppresses the death screen while the auto-respawn cinematic runs.
     * The suppressed screen is never stored or reopened by this mod.
     */
    public static boolean shouldSuppressDeathScreen(Minecraft minecraft, Screen screen) {
        // Nothing is suppressed in manual mode or while this class's own death screen is showing,
        // which lets openManualRespawnScreen's screen through.
        if (!shouldAutoRespawn() || isManualDeathScreenOpen()) {
            return false;
        }

        boolean openingDeathScreen = screen instanceof DeathScreen;
        // A null target screen while the player is dead is treated the same as an incoming death
        // screen.
        boolean vanillaWillCreateDeathScreen = screen == null
                && minecraft != null
                && minecraft.player != null
                && minecraft.player.isDeadOrDying();

        if (!openingDeathScreen && !vanillaWillCreateDeathScreen) {
            return false;
        }

        // Suppressing also starts the cinematic if it is still idle.
        onDeathScreenOpening(minecraft);
        return true;
    }

    /**
     * Called from the RESPAWNING tick and from onPlayerPositionSynchronized. It moves the
     * controller into WAKE_UP with initialization pending, and roof detection is deferred to
     * initializeWakeUp.
     */
    public static void onPlayerClone() {
        // Only the first clone after death starts wake-up.
        if (state == State.IDLE || state == State.WAKE_UP || state == State.FINISHED) {
            return;
        }

        // Wake-up initialization waits until the respawn position has been synchronized.
        clearObstacleState();

        // Both heights go back to the fixed rise height, discarding any roof boost measured at the
        // death position.
        targetCameraYOffset = calculateTargetCameraYOffset();
        skyCameraYOffset = targetCameraYOffset;
        wakeUpInitializationPending = true;
        wakeUpInitializationDelayTicks = WAKE_UP_INITIALIZATION_DELAY_TICKS;

        transitionTo(State.WAKE_UP);
    }

    public static void onPlayerPositionSynchronized() {
        /*
         * Normal flow:
         * RESPAWNING -> clone -> wake-up pending -> position synchronized -> wake-up starts.
         *
         * Death-screen fallback flow:
         * MANUAL_DEATH_SCREEN -> clone -> wake-up pending -> position synchronized -> wake-up starts.
         */
        if (state == State.RESPAWNING || state == State.MANUAL_DEATH_SCREEN) {
            onPlayerClone();
        }

        if (state == State.WAKE_UP && wakeUpInitializationPending) {
            wakeUpPositionSynchronized = true;
        }
    }

    /**
     * Returns every field to its idle value, including the roof and wake-up fields cleared by
     * clearObstacleState.
     */
    public static void reset() {
        state = State.IDLE;
        stateTicks = 0;
        respawnRequested = false;
        targetCameraYOffset = 0.0D;
        skyCameraYOffset = 0.0D;
        wakeStartYaw = 0.0F;
        clearObstacleState();
    }

    public static boolean isActive() {
        // FINISHED counts as inactive, so the camera hooks return vanilla values during its last
        // tick.
        return state != State.IDLE && state != State.FINISHED;
    }

    public static boolean isCameraTransitionActive() {
        return isCameraTransitionState(state);
    }

    public static boolean shouldHideHand() {
        return isCameraTransitionState(state)
                || state == State.FADE_OUT
                || state == State.MANUAL_DEATH_SCREEN;
    }

    public static boolean isManualDeathScreenOpen() {
        return state == State.MANUAL_DEATH_SCREEN;
    }

    /**
     * RESPAWNING and MANUAL_DEATH_SCREEN cannot be skipped, and neither can the idle or finished
     * states.
     */
    public static boolean canSkip() {
        return RespawnCinematicConfig.current().allowSkip() && isSkippableState(state);
    }

    /**
     * Skipping wake-up ends the cinematic. Skipping the rise or fade-out goes straight to the same
     * choice the FADE_OUT phase makes at its end: request a respawn or show the manual death
     * screen.
     */
    public static void skip() {
        if (!canSkip()) {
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
            openManualRespawnScreen(Minecraft.getInstance());
        }
    }

    /**
     * Returns the height added to the camera above its normal position. FADE_OUT, RESPAWNING and
     * MANUAL_DEATH_SCREEN hold the top height, including any roof boost.
     */
    public static double cameraYOffset(float partialTick) {
        if (!isActive()) {
            return 0.0D;
        }

        if (state == State.CAMERA_RISE) {
            return cameraRiseYOffset(stateTicks + partialTick);
        }

        if (state == State.WAKE_UP) {
            return cameraWakeUpYOffset(stateTicks + partialTick);
        }

        if (state == State.MANUAL_DEATH_SCREEN) {
            return targetCameraYOffset + roofTrajectoryBoost;
        }

        return targetCameraYOffset + roofTrajectoryBoost;
    }

    /**
     * During wake-up the yaw blends from the captured death-camera yaw to the live yaw. In every
     * other active state the call records the live yaw as a side effect.
     */
    public static float cameraYaw(float currentYaw, float partialTick) {
        if (!isActive()) {
            return currentYaw;
        }

        if (state == State.WAKE_UP) {
            double progress = progress(stateTicks + partialTick, WAKE_UP_TICKS);
            return lerpDegrees(wakeStartYaw, currentYaw, smoothStep(progress));
        }

        // Track the rendered death-camera yaw so wake-up starts from it.
        wakeStartYaw = currentYaw;
        return currentYaw;
    }

    /**
     * During the rise the pitch eases toward at least 82, and a camera already looking down more
     * steeply stays put. Wake-up runs from 82 back to the live pitch: with a live pitch of 10,
     * halfway (smoothStep 0.5) gives 82 + (10 - 82) * 0.5 = 46.
     */
    public static float cameraPitch(float currentPitch, float partialTick) {
        if (!isActive()) {
            return currentPitch;
        }

        if (state == State.WAKE_UP) {
            double progress = progress(stateTicks + partialTick, WAKE_UP_TICKS);
            return (float) (LOOK_DOWN_PITCH + ((currentPitch - LOOK_DOWN_PITCH) * smoothStep(progress)));
        }

        // Any active state other than the rise and wake-up holds the fully eased look-down pitch.
        double progress = state == State.CAMERA_RISE
                ? progress(stateTicks + partialTick, CAMERA_RISE_TICKS)
                : 1.0D;

        double eased = smoothStep(progress);
        float targetPitch = Math.max(currentPitch, LOOK_DOWN_PITCH);

        return (float) (currentPitch + ((targetPitch - currentPitch) * eased));
    }

    /**
     * 0 leaves the view uncovered and 1 covers it fully. An active obstacle fade interpolates
     * between the last two tick values instead of following the time-based curve.
     */
    public static float fadeAlpha(float partialTick) {
        if (!isActive()) {
            return 0.0F;
        }

        if (state == State.CAMERA_RISE) {
            if (adaptiveFadeActive) {
                return (float) lerp(
                        previousAdaptiveFadeAlpha,
                        adaptiveFadeAlpha,
                        clamp(partialTick, 0.0D, 1.0D)
                );
            }

            return baseCameraRiseFade(stateTicks + partialTick);
        }

        // The view stays fully covered while the manual death screen is showing.
        if (state == State.FADE_OUT || state == State.MANUAL_DEATH_SCREEN) {
            return 1.0F;
        }

        if (state == State.WAKE_UP) {
            if (adaptiveFadeActive) {
                return interpolatedAdaptiveFade(partialTick);
            }

            return baseWakeUpFade(stateTicks + partialTick);
        }

        // RESPAWNING also stays fully covered until wake-up begins.
        return 1.0F;
    }

    /**
     * transitionTo runs before detectRoof so the rise starts at tick 0. detectRoof may raise
     * targetCameraYOffset above 80, while skyCameraYOffset keeps the unboosted height for
     * baseCameraRiseFade.
     */
    private static void start() {
        clearObstacleState();
        transitionTo(State.CAMERA_RISE);
        respawnRequested = false;

        Minecraft minecraft = Minecraft.getInstance();
        skyCameraYOffset = calculateTargetCameraYOffset();
        targetCameraYOffset = skyCameraYOffset;
        detectRoof(minecraft);
    }

    private static void transitionTo(State nextState) {
        state = nextState;
        stateTicks = 0;
    }

    /**
     * Maps elapsed ticks to a 0..1 fraction scaled by sequenceSpeed; for example, 45 ticks at
     * speed 1 over 90 gives 0.5. A non-positive duration counts as already complete.
     */
    private static double progress(float ticks, int durationTicks) {
        if (durationTicks <= 0) {
            return 1.0D;
        }

        return clamp(ticks * RespawnCinematicConfig.current().sequenceSpeed() / durationTicks, 0.0D, 1.0D);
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

    /**
     * Eases a 0..1 value with zero slope at both ends: 0 maps to 0, 0.5 to 0.5 and 1 to 1.
     */
    private static double smoothStep(double value) {
        return value * value * (3.0D - (2.0D * value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Cubing makes the rise start slowly: at half progress the camera has covered only 0.125 of
     * the height.
     */
    private static double accelerate(double value) {
        return value * value * value;
    }

    private static double lerp(double start, double end, double progress) {
        return start + ((end - start) * progress);
    }

    private static float lerpDegrees(float start, float end, double progress) {
        // Turns the raw difference into the shorter way around the circle. From 350 to 10, ((10 -
        // 350) % 360 + 540) % 360 - 180 = 20, so the yaw turns +20 degrees instead of -340.
        float delta = ((((end - start) % 360.0F) + 540.0F) % 360.0F) - 180.0F;
        return (float) (start + (delta * progress));
    }

    /**
     * Keeps the initial camera lift as a constant height.
     */
    private static double calculateTargetCameraYOffset() {
        // The rise height does not depend on the surroundings; roofs only raise it afterwards, in
        // detectRoof.
        return FALLBACK_RISE_HEIGHT;
    }

    /**
     * Scans floor(eye Y) up to the level's max Y in the 3 by 3 columns. It keeps collision boxes
     * that cover the camera's x and z and reach above the eye, recording the lowest bottom and the
     * highest top. Example: eye at 64.6 under one full block at y 70 gives an approach of 70 -
     * 64.6 - 0.05 = 5.35 and an exit of 71 - 64.6 + 0.05 = 6.45.
     */
    private static void detectRoof(Minecraft minecraft) {
        if (minecraft == null || minecraft.level == null || minecraft.player == null) {
            return;
        }

        LocalPlayer player = minecraft.player;
        double cameraStartY = player.getEyeY();
        double cameraX = player.getX();
        double cameraZ = player.getZ();
        int blockXCenter = (int) Math.floor(cameraX);
        int blockZCenter = (int) Math.floor(cameraZ);

        double firstCollisionBottom = Double.POSITIVE_INFINITY;
        double highestCollisionTop = Double.NEGATIVE_INFINITY;
        BlockPos.MutableBlockPos blockPos = new BlockPos.MutableBlockPos();
        int maxScanY = (int) Math.floor(cameraStartY);

        // Scan the columns around the player from eye height up to the top of the level.
        for (int blockY = maxScanY; blockY < minecraft.level.getMaxY(); blockY++) {
            for (int blockX = blockXCenter - ROOF_SCAN_RADIUS; blockX <= blockXCenter + ROOF_SCAN_RADIUS; blockX++) {
                // Collision boxes are in block-local coordinates, so the camera position is made
                // relative to the block corner before the horizontal test.
                double localX = cameraX - blockX;

                for (int blockZ = blockZCenter - ROOF_SCAN_RADIUS; blockZ <= blockZCenter + ROOF_SCAN_RADIUS; blockZ++) {
                    double localZ = cameraZ - blockZ;
                    blockPos.set(blockX, blockY, blockZ);
                    BlockState blockState = minecraft.level.getBlockState(blockPos);

                    if (blockState.isAir()) {
                        continue;
                    }

                    VoxelShape collisionShape = blockState.getCollisionShape(minecraft.level, blockPos);

                    if (collisionShape.isEmpty()) {
                        continue;
                    }

                    for (AABB bounds : collisionShape.toAabbs()) {
                        if (!containsHorizontalPoint(bounds, localX, localZ)) {
                            continue;
                        }

                        double collisionBottom = blockY + bounds.minY;
                        double collisionTop = blockY + bounds.maxY;

                        // Boxes that end at or below the eye lie entirely beneath the camera and
                        // cannot block the rise.
                        if (collisionTop <= cameraStartY + COLLISION_EPSILON) {
                            continue;
                        }

                        // Collision shapes may start slightly below the death eye height, but boxes above the start camera
                        // still represent the first obstacle we need to avoid.
                        firstCollisionBottom = Math.min(firstCollisionBottom, Math.max(cameraStartY, collisionBottom));
                        highestCollisionTop = Math.max(highestCollisionTop, collisionTop);
                    }
                }
            }
        }

        // Both stay infinite together when no box qualifies, and roofDetected then stays false.
        if (!Double.isFinite(firstCollisionBottom) || !Double.isFinite(highestCollisionTop)) {
            return;
        }

        roofDetected = true;
        roofTeleportPending = true;
        roofApproachYOffset = Math.max(0.0D, firstCollisionBottom - cameraStartY - OBSTACLE_CLEARANCE);
        // Because the exit uses the highest top found, several stacked roofs with gaps between
        // them are passed in one jump.
        roofExitYOffset = Math.max(roofApproachYOffset, highestCollisionTop - cameraStartY + OBSTACLE_CLEARANCE);
        // A roof whose top lies above 80 blocks raises the rise target so that the camera ends
        // above it.
        targetCameraYOffset = Math.max(targetCameraYOffset, roofExitYOffset);
    }

    /**
     * Padding example: for a box spanning x 0 to 1, a camera x of 1.2 counts as covered (at most
     * 1.25), but 1.3 does not.
     */
    private static boolean containsHorizontalPoint(AABB bounds, double x, double z) {
        return x >= bounds.minX - ROOF_HORIZONTAL_PADDING - COLLISION_EPSILON
                && x <= bounds.maxX + ROOF_HORIZONTAL_PADDING + COLLISION_EPSILON
                && z >= bounds.minZ - ROOF_HORIZONTAL_PADDING - COLLISION_EPSILON
                && z <= bounds.maxZ + ROOF_HORIZONTAL_PADDING + COLLISION_EPSILON;
    }

    /**
     * Handles a roof during the rise in three stages. It first starts a cover fade when the
     * schedule will reach the roof within the lead time. It then makes the jump once the roof is
     * reached, and afterwards advances the fade one tick per call.
     */
    private static void updateObstacleTransition() {
        if (!roofDetected) {
            return;
        }

        double sequenceSpeed = RespawnCinematicConfig.current().sequenceSpeed();
        // The lead is 2 ticks divided by speed, for example 1 tick at speed 2, so the cover fade
        // finishes about when the camera arrives.
        double fadeLeadTicks = sequenceSpeed > 0.0D ? OBSTACLE_FADE_OUT_TICKS / sequenceSpeed : OBSTACLE_FADE_OUT_TICKS;

        if (roofTeleportPending
                && !adaptiveFadeActive
                && scheduledCameraRiseYOffset((float) (stateTicks + fadeLeadTicks)) >= roofApproachYOffset) {
            adaptiveFadeActive = true;
            adaptiveFadeReturning = false;
            adaptiveFadeTicks = 0;
            // The cover fade starts from the current base alpha, so no step shows on screen.
            adaptiveFadeStartAlpha = baseCameraRiseFade(stateTicks);
            adaptiveFadeAlpha = adaptiveFadeStartAlpha;
            previousAdaptiveFadeAlpha = adaptiveFadeAlpha;
        }

        if (roofTeleportPending && scheduledCameraRiseYOffset(stateTicks) >= roofApproachYOffset) {
            // The boost sets the rendered height to at least the exit height: a schedule of 5.4
            // with an exit of 6.45 gives a boost of 1.05, and the camera jumps from at most 5.35
            // to at least 6.45 while the view is covered.
            roofTrajectoryBoost = Math.max(0.0D, roofExitYOffset - scheduledCameraRiseYOffset(stateTicks));
            roofTeleportPending = false;
            roofTeleported = true;
            adaptiveFadeActive = true;
            adaptiveFadeReturning = true;
            adaptiveFadeTicks = 0;
            adaptiveFadeStartAlpha = 1.0F;
            previousAdaptiveFadeAlpha = 1.0F;
            adaptiveFadeAlpha = 1.0F;
            // Returning holds full cover for this tick, and the return fade begins on the next
            // call.
            return;
        }

        if (!adaptiveFadeActive) {
            return;
        }

        // The previous alpha is stored before the update so fadeAlpha can interpolate between the
        // last two tick values.
        previousAdaptiveFadeAlpha = adaptiveFadeAlpha;
        adaptiveFadeTicks++;

        if (!adaptiveFadeReturning) {
            double fadeProgress = scaledProgress(adaptiveFadeTicks, OBSTACLE_FADE_OUT_TICKS);
            adaptiveFadeAlpha = (float) lerp(adaptiveFadeStartAlpha, 1.0D, smoothStep(fadeProgress));

            // At full cover the fade stays active and not returning, holding alpha at 1 until the
            // jump stage starts the return.
            if (fadeProgress >= 1.0D) {
                adaptiveFadeAlpha = 1.0F;
                previousAdaptiveFadeAlpha = 1.0F;
                adaptiveFadeTicks = 0;
            }

            return;
        }

        // The return blends from 1 to the current base fade over 3 scaled ticks, then hands back
        // to the base curve at the same value so the fade does not jump.
        double returnProgress = scaledProgress(adaptiveFadeTicks, OBSTACLE_FADE_RETURN_TICKS);
        float baseAlpha = baseCameraRiseFade(stateTicks);
        adaptiveFadeAlpha = (float) lerp(1.0D, baseAlpha, smoothStep(returnProgress));

        if (returnProgress >= 1.0D) {
            adaptiveFadeAlpha = baseAlpha;
            previousAdaptiveFadeAlpha = baseAlpha;
            adaptiveFadeActive = false;
            adaptiveFadeReturning = false;
        }
    }

    /**
     * The wake-up counterpart: the camera moves down, so both triggers fire when the scheduled
     * height drops to the roof's exit offset. Passing the roof switches the descent to
     * cameraWakeUpYOffset's final approach from just under the roof.
     */
    private static void updateWakeUpObstacleTransition() {
        if (!roofDetected) {
            return;
        }

        double sequenceSpeed = RespawnCinematicConfig.current().sequenceSpeed();
        double fadeLeadTicks = sequenceSpeed > 0.0D ? OBSTACLE_FADE_OUT_TICKS / sequenceSpeed : OBSTACLE_FADE_OUT_TICKS;

        if (roofTeleportPending
                && !adaptiveFadeActive
                && scheduledWakeUpYOffset((float) (stateTicks + fadeLeadTicks)) <= roofExitYOffset) {
            adaptiveFadeActive = true;
            adaptiveFadeReturning = false;
            adaptiveFadeTicks = 0;
            adaptiveFadeStartAlpha = baseWakeUpFade(stateTicks);
            adaptiveFadeAlpha = adaptiveFadeStartAlpha;
            previousAdaptiveFadeAlpha = adaptiveFadeAlpha;
        }

        double scheduledOffset = scheduledWakeUpYOffset(stateTicks);

        if (roofTeleportPending && scheduledOffset <= roofExitYOffset) {
            wakeFinalApproachActive = true;
            // The final approach starts below the roof's underside, so the jump across the roof
            // happens while the view is covered.
            wakeFinalApproachStartYOffset = roofApproachYOffset;
            wakeFinalApproachStartProgress = progress(stateTicks, WAKE_UP_TICKS);

            roofTeleportPending = false;
            roofTeleported = true;
            adaptiveFadeActive = true;
            adaptiveFadeReturning = false;
            adaptiveFadeTicks = 0;
            adaptiveFadeStartAlpha = 1.0F;
            previousAdaptiveFadeAlpha = 1.0F;
            adaptiveFadeAlpha = 1.0F;
            return;
        }

        // The tick after the pass holds full cover and starts the return fade, with
        // adaptiveFadeTicks at 0.
        if (roofTeleported) {
            roofTeleported = false;
            adaptiveFadeReturning = true;
            adaptiveFadeTicks = 0;
            adaptiveFadeStartAlpha = 1.0F;
            return;
        }

        if (!adaptiveFadeActive) {
            return;
        }

        previousAdaptiveFadeAlpha = adaptiveFadeAlpha;
        adaptiveFadeTicks++;

        if (!adaptiveFadeReturning) {
            double fadeProgress = scaledProgress(adaptiveFadeTicks, OBSTACLE_FADE_OUT_TICKS);
            adaptiveFadeAlpha = (float) lerp(adaptiveFadeStartAlpha, 1.0D, smoothStep(fadeProgress));

            if (fadeProgress >= 1.0D) {
                adaptiveFadeAlpha = 1.0F;
                previousAdaptiveFadeAlpha = 1.0F;
                adaptiveFadeTicks = 0;
            }

            return;
        }

        double returnProgress = scaledProgress(adaptiveFadeTicks, OBSTACLE_FADE_RETURN_TICKS);
        float baseAlpha = baseWakeUpFade(stateTicks);
        adaptiveFadeAlpha = (float) lerp(1.0D, baseAlpha, smoothStep(returnProgress));

        if (returnProgress >= 1.0D) {
            adaptiveFadeAlpha = baseAlpha;
            previousAdaptiveFadeAlpha = baseAlpha;
            adaptiveFadeActive = false;
            adaptiveFadeReturning = false;
        }
    }

    /**
     * Returns true once initialization is done, and on every later call. Until then it waits for
     * the sync flag, counts down the delay, and requires a living player in a loaded chunk before
     * measuring at the respawn position.
     */
    private static boolean initializeWakeUp(Minecraft minecraft) {
        if (!wakeUpInitializationPending) {
            return true;
        }

        if (!wakeUpPositionSynchronized) {
            return false;
        }

        if (wakeUpInitializationDelayTicks > 0) {
            wakeUpInitializationDelayTicks--;
            return false;
        }

        if (minecraft == null
                || minecraft.level == null
                || minecraft.player == null
                || minecraft.player.isDeadOrDying()
                || !minecraft.level.hasChunkAt(minecraft.player.blockPosition())) {
            return false;
        }

        targetCameraYOffset = calculateTargetCameraYOffset();
        skyCameraYOffset = targetCameraYOffset;
        // detectRoof now measures from the respawned player's eye and may raise
        // targetCameraYOffset.
        detectRoof(minecraft);
        wakeUpInitializationPending = false;
        return true;
    }

    /**
     * While the jump is pending, the height is capped at the approach offset, so even partial-tick
     * frames cannot place the camera inside the roof.
     */
    private static double cameraRiseYOffset(float ticks) {
        double scheduledOffset = scheduledCameraRiseYOffset(ticks);

        if (!roofDetected) {
            return scheduledOffset;
        }

        if (roofTeleportPending) {
            return Math.min(scheduledOffset, roofApproachYOffset);
        }

        if (roofTeleported) {
            return scheduledOffset + roofTrajectoryBoost;
        }

        return scheduledOffset;
    }

    /**
     * Height grows with the cube of progress; with a target of 80 and progress 0.5 it is 80 *
     * 0.125 = 10.
     */
    private static double scheduledCameraRiseYOffset(float ticks) {
        return targetCameraYOffset * accelerate(progress(ticks, CAMERA_RISE_TICKS));
    }

    /**
     * Descends from the target to 0 along smoothStep; at progress 0.5 a target of 80 gives 40.
     */
    private static double scheduledWakeUpYOffset(float ticks) {
        double wakeProgress = progress(ticks, WAKE_UP_TICKS);

        return targetCameraYOffset * (1.0D - smoothStep(wakeProgress));
    }

    private static double cameraWakeUpYOffset(float ticks) {
        if (!wakeFinalApproachActive) {
            return scheduledWakeUpYOffset(ticks);
        }

        // Remaps the remaining wake progress onto 0..1. If the pass happened at 0.8, a current
        // progress of 0.9 gives (0.9 - 0.8) / 0.2 = 0.5, which halves the start offset.
        double remainingProgress = 1.0D - wakeFinalApproachStartProgress;

        // A pass at the very end of the phase leaves nothing to remap, which also avoids dividing
        // by zero.
        if (remainingProgress <= 0.0D) {
            return 0.0D;
        }

        double finalApproachProgress = clamp(
                (progress(ticks, WAKE_UP_TICKS) - wakeFinalApproachStartProgress) / remainingProgress,
                0.0D,
                1.0D
        );

        return wakeFinalApproachStartYOffset * (1.0D - smoothStep(finalApproachProgress));
    }

    /**
     * Uses the larger of the time fraction and the height fraction, so the boost after a roof jump
     * pushes the fade ahead of time. At time 0.5 with a height of 10 of 80, max(0.5, 0.125) eases
     * to 0.5.
     */
    private static float baseCameraRiseFade(float ticks) {
        double timeProgress = progress(ticks, CAMERA_RISE_TICKS);
        double heightProgress = skyCameraYOffset > 0.0D
                ? clamp(cameraRiseYOffset(ticks) / skyCameraYOffset, 0.0D, 1.0D)
                : timeProgress;

        return (float) smoothStep(Math.max(timeProgress, heightProgress));
    }

    /**
     * The fade falls from full cover to 0 along smoothStep over the wake-up phase.
     */
    private static float baseWakeUpFade(float ticks) {
        return (float) (1.0D - smoothStep(progress(ticks, WAKE_UP_TICKS)));
    }

    private static float interpolatedAdaptiveFade(float partialTick) {
        return (float) lerp(previousAdaptiveFadeAlpha, adaptiveFadeAlpha, clamp(partialTick, 0.0D, 1.0D));
    }

    /**
     * Works like progress but has no zero-duration guard; its callers pass only the positive
     * obstacle fade constants.
     */
    private static double scaledProgress(int ticks, int durationTicks) {
        return clamp(ticks * RespawnCinematicConfig.current().sequenceSpeed() / durationTicks, 0.0D, 1.0D);
    }

    /**
     * Also clears the wake-up gating flags, which is why onPlayerClone sets the pending values
     * only after calling it.
     */
    private static void clearObstacleState() {
        roofDetected = false;
        roofTeleportPending = false;
        roofTeleported = false;
        roofApproachYOffset = 0.0D;
        roofExitYOffset = 0.0D;
        roofTrajectoryBoost = 0.0D;
        wakeFinalApproachActive = false;
        wakeFinalApproachStartYOffset = 0.0D;
        wakeFinalApproachStartProgress = 0.0D;
        adaptiveFadeActive = false;
        adaptiveFadeReturning = false;
        adaptiveFadeTicks = 0;
        adaptiveFadeStartAlpha = 0.0F;
        previousAdaptiveFadeAlpha = 0.0F;
        adaptiveFadeAlpha = 0.0F;
        wakeUpInitializationPending = false;
        wakeUpInitializationDelayTicks = 0;
        wakeUpPositionSynchronized = false;
    }

    /**
     * Switches to the manual death-screen state and shows the vanilla death UI.
     */
    private static void openManualRespawnScreen(Minecraft minecraft) {
        clearObstacleState();
        transitionTo(State.MANUAL_DEATH_SCREEN);

        if (minecraft != null && minecraft.player != null && minecraft.level != null) {
            minecraft.setScreen(new DeathScreen(
                    null,
                    minecraft.level.getLevelData().isHardcore(),
                    minecraft.player
            ));
        }

    }

    /**
     * Phases in the order the cinematic normally takes; MANUAL_DEATH_SCREEN replaces RESPAWNING
     * when auto-respawn is off or the respawn does not arrive within the restabilization ticks.
     */
    private enum State {
        IDLE,
        CAMERA_RISE,
        FADE_OUT,
        RESPAWNING,

        /**
         * Waits for both the cloned player instance and the networked position packet.
         */
        WAKE_UP,
        MANUAL_DEATH_SCREEN,
        /**
         * Lasts one tick before tick resets the controller to IDLE.
         */
        FINISHED
    }
}
