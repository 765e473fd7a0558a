/*
 * Computes the camera's vertical offset and the screen fade alpha for two phases: a rise over
 * CAMERA_RISE_TICKS and a wake-up descent over WAKE_UP_TICKS, both scaled by sequenceSpeed.
 * Callers set the height first, then may register a roof with configureRoof. Each tick, updateRise
 * or updateWakeUp advances a small roof state machine: fade out ahead of the roof, jump past it
 * while the screen is opaque, then fade back to the base curve. Per frame, the offset and fade
 * getters read that shared state, and partialTick interpolates the adaptive fade between ticks.
 */
package net.beldavel.cinematic_respawn.animation;

public final class CameraTrajectory {
  public static final int CAMERA_RISE_TICKS = 90;
  public static final int WAKE_UP_TICKS = 80;
  private static final int OBSTACLE_FADE_OUT_TICKS = 2;
  private static final int OBSTACLE_FADE_RETURN_TICKS = 3;

  /**
   * Can be raised by configureRoof so the rise ends above the roof exit, while skyCameraYOffset
   * keeps the value from setHeight.
   */
  private double targetCameraYOffset;
  private double skyCameraYOffset;
  private boolean roofDetected;
  private boolean roofTeleportPending;
  private boolean roofTeleported;
  private double roofApproachYOffset;
  private double roofExitYOffset;
  private double roofTrajectoryBoost;
  private boolean wakeFinalApproachActive;
  private double wakeFinalApproachStartYOffset;
  private double wakeFinalApproachStartProgress;
  private boolean adaptiveFadeActive;
  private boolean adaptiveFadeReturning;
  private int adaptiveFadeTicks;
  private float adaptiveFadeStartAlpha;
  private float previousAdaptiveFadeAlpha;
  private float adaptiveFadeAlpha;

  /**
   * Call this before configureRoof, because it overwrites targetCameraYOffset. For example,
   * setHeight(3) then configureRoof(2, 5) raises the target to 5 while skyCameraYOffset stays 3.
   */
  public void setHeight(double targetCameraYOffset) {
    this.targetCameraYOffset = targetCameraYOffset;
    skyCameraYOffset = targetCameraYOffset;
  }

  public void configureRoof(double roofApproachYOffset, double roofExitYOffset) {
    roofDetected = true;
    roofTeleportPending = true;
    this.roofApproachYOffset = roofApproachYOffset;
    this.roofExitYOffset = roofExitYOffset;
    targetCameraYOffset = Math.max(targetCameraYOffset, this.roofExitYOffset);
  }

  /**
   * roofTeleported is not checked here, because it stays true after the rise jump and only the
   * wake-up path clears it.
   */
  public boolean isRiseTransitionComplete() {
    return !roofTeleportPending && !adaptiveFadeActive;
  }

  /**
   * Wake-up also needs roofTeleported cleared, which updateWakeUp does on the tick after its jump.
   */
  public boolean isWakeUpTransitionComplete() {
    return !roofTeleportPending && !roofTeleported && !adaptiveFadeActive;
  }

  /**
   * Adds the rise jump's boost, so the resting height matches where riseOffset left the camera.
   */
  public double waitingOffset() {
    return targetCameraYOffset + roofTrajectoryBoost;
  }

  public void updateRise(int localTick, double sequenceSpeed) {
    if (!roofDetected) return;

    // Start fading out a little before the camera reaches the roof.
    double fadeLeadTicks = fadeLeadTicks(sequenceSpeed);
    if (
      roofTeleportPending
        && !adaptiveFadeActive
        && scheduledRiseOffset((float) (localTick + fadeLeadTicks), sequenceSpeed) >= roofApproachYOffset
    ) {
      // Starts the fade from the current base alpha, so the screen darkens from where it already
      // was.
      beginFade(baseRiseFade(localTick, sequenceSpeed));
    }

    // Jump past the roof while the screen is faded out.
    if (roofTeleportPending && scheduledRiseOffset(localTick, sequenceSpeed) >= roofApproachYOffset) {
      // Worked case: roofExitYOffset 5 and a scheduled offset of 2.1 give a boost of 2.9.
      // riseOffset then adds that to every later scheduled offset.
      roofTrajectoryBoost = Math.max(0.0, roofExitYOffset - scheduledRiseOffset(localTick, sequenceSpeed));
      roofTeleportPending = false;
      roofTeleported = true;
      beginFade(1.0F);
      // Forces full opacity for the jump tick, then switches updateFade to the return branch that
      // blends from 1.0 back to the base curve.
      adaptiveFadeReturning = true;
      // Skips updateFade, so the return fade begins counting on the next tick.
      return;
    }

    updateFade(baseRiseFade(localTick, sequenceSpeed), sequenceSpeed);
  }

  public void updateWakeUp(int localTick, double sequenceSpeed) {
    if (!roofDetected) return;

    double fadeLeadTicks = fadeLeadTicks(sequenceSpeed);
    // During the descent the camera comes down from above the roof, so the test uses the exit
    // offset and a less-or-equal comparison.
    if (
      roofTeleportPending
        && !adaptiveFadeActive
        && scheduledWakeUpOffset((float) (localTick + fadeLeadTicks), sequenceSpeed) <= roofExitYOffset
    ) {
      beginFade(baseWakeUpFade(localTick, sequenceSpeed));
    }

    double scheduledOffset = scheduledWakeUpOffset(localTick, sequenceSpeed);
    if (roofTeleportPending && scheduledOffset <= roofExitYOffset) {
      // Rather than following the scheduled curve, the rest of the descent runs from the roof's
      // underside down to 0 over the remaining progress, which wakeUpOffset maps.
      wakeFinalApproachActive = true;
      wakeFinalApproachStartYOffset = roofApproachYOffset;
      wakeFinalApproachStartProgress = CinematicMath.progress(localTick, WAKE_UP_TICKS, sequenceSpeed);
      roofTeleportPending = false;
      roofTeleported = true;
      beginFade(1.0F);
      return;
    }

    // Runs once, on the tick after the wake-up jump, holding the screen at 1.0 and starting the
    // return fade without an extra fade-out.
    if (roofTeleported) {
      roofTeleported = false;
      adaptiveFadeReturning = true;
      adaptiveFadeTicks = 0;
      adaptiveFadeStartAlpha = 1.0F;
      return;
    }

    updateFade(baseWakeUpFade(localTick, sequenceSpeed), sequenceSpeed);
  }

  public double riseOffset(float elapsedRiseTicks, double sequenceSpeed) {
    double scheduledOffset = scheduledRiseOffset(elapsedRiseTicks, sequenceSpeed);
    if (!roofDetected) return scheduledOffset;
    // While the jump is pending, the camera is held at the roof's underside even if the schedule
    // has already passed it.
    if (roofTeleportPending) return Math.min(scheduledOffset, roofApproachYOffset);
    if (roofTeleported) return scheduledOffset + roofTrajectoryBoost;
    return scheduledOffset;
  }

  public double wakeUpOffset(float elapsedWakeTicks, double sequenceSpeed) {
    if (!wakeFinalApproachActive) return scheduledWakeUpOffset(elapsedWakeTicks, sequenceSpeed);

    // Example: a start progress of 0.6 and a current progress of 0.8 give (0.8 - 0.6) / 0.4 = 0.5,
    // which is then eased by smoothStep. A start at or past 1.0 returns 0 directly, avoiding a
    // division by zero.
    double remainingProgress = 1.0 - wakeFinalApproachStartProgress;
    if (remainingProgress <= 0.0) return 0.0;

    double finalApproachProgress = CinematicMath.progress(elapsedWakeTicks, WAKE_UP_TICKS, sequenceSpeed);
    finalApproachProgress = CinematicMath.clamp(
      (finalApproachProgress - wakeFinalApproachStartProgress) / remainingProgress,
      0.0,
      1.0
    );
    return wakeFinalApproachStartYOffset * (1.0 - CinematicMath.smoothStep(finalApproachProgress));
  }

  public float riseFade(int localTick, float partialTick, double sequenceSpeed) {
    // An active adaptive fade overrides the base curve until updateFade hands control back.
    return adaptiveFadeActive
      ? interpolatedAdaptiveFade(partialTick)
      : baseRiseFade(localTick + partialTick, sequenceSpeed);
  }

  public float wakeUpFade(int localTick, float partialTick, double sequenceSpeed) {
    return adaptiveFadeActive
      ? interpolatedAdaptiveFade(partialTick)
      : baseWakeUpFade(localTick + partialTick, sequenceSpeed);
  }

  /**
   * Restores the zero height and the roof-free state, so a new sequence starts without a leftover
   * boost or fade.
   */
  public void reset() {
    setHeight(0.0);
    clearObstacles();
  }

  public void clearObstacles() {
    roofDetected = false;
    roofTeleportPending = false;
    roofTeleported = false;
    roofApproachYOffset = 0.0;
    roofExitYOffset = 0.0;
    roofTrajectoryBoost = 0.0;
    wakeFinalApproachActive = false;
    wakeFinalApproachStartYOffset = 0.0;
    wakeFinalApproachStartProgress = 0.0;
    adaptiveFadeActive = false;
    adaptiveFadeReturning = false;
    adaptiveFadeTicks = 0;
    adaptiveFadeStartAlpha = 0.0F;
    previousAdaptiveFadeAlpha = 0.0F;
    adaptiveFadeAlpha = 0.0F;
  }

  /**
   * A non-positive speed falls back to the raw tick count, so the division never uses zero or a
   * negative speed.
   */
  private static double fadeLeadTicks(double sequenceSpeed) {
    return sequenceSpeed > 0.0
      ? OBSTACLE_FADE_OUT_TICKS / sequenceSpeed
      : OBSTACLE_FADE_OUT_TICKS;
  }

  private void beginFade(float alpha) {
    adaptiveFadeActive = true;
    adaptiveFadeReturning = false;
    adaptiveFadeTicks = 0;
    adaptiveFadeStartAlpha = alpha;
    previousAdaptiveFadeAlpha = alpha;
    adaptiveFadeAlpha = alpha;
  }

  /**
   * Does nothing unless a fade is active. The fade-out branch blends toward 1.0, and the return
   * branch blends from 1.0 toward baseAlpha.
   */
  private void updateFade(float baseAlpha, double sequenceSpeed) {
    if (!adaptiveFadeActive) return;

    // Keeps the last alpha so interpolatedAdaptiveFade can blend between ticks.
    previousAdaptiveFadeAlpha = adaptiveFadeAlpha;
    adaptiveFadeTicks++;
    if (!adaptiveFadeReturning) {
      double fadeProgress = CinematicMath.progress(adaptiveFadeTicks, OBSTACLE_FADE_OUT_TICKS, sequenceSpeed);
      adaptiveFadeAlpha = (float) CinematicMath.lerp(
        adaptiveFadeStartAlpha,
        1.0,
        CinematicMath.smoothStep(fadeProgress)
      );
      // Snaps to exactly 1.0 once progress completes, so rounding cannot leave the screen slightly
      // see-through.
      if (fadeProgress >= 1.0) {
        adaptiveFadeAlpha = 1.0F;
        previousAdaptiveFadeAlpha = 1.0F;
        adaptiveFadeTicks = 0;
      }
      return;
    }

    double returnProgress = CinematicMath.progress(
      adaptiveFadeTicks,
      OBSTACLE_FADE_RETURN_TICKS,
      sequenceSpeed
    );
    adaptiveFadeAlpha = (float) CinematicMath.lerp(
      1.0,
      baseAlpha,
      CinematicMath.smoothStep(returnProgress)
    );
    // Ending the fade here returns riseFade and wakeUpFade to the base curves.
    if (returnProgress >= 1.0) {
      adaptiveFadeAlpha = baseAlpha;
      previousAdaptiveFadeAlpha = baseAlpha;
      adaptiveFadeActive = false;
      adaptiveFadeReturning = false;
    }
  }

  private double scheduledRiseOffset(float elapsedRiseTicks, double sequenceSpeed) {
    return targetCameraYOffset
      * CinematicMath.accelerate(CinematicMath.progress(
        elapsedRiseTicks,
        CAMERA_RISE_TICKS,
        sequenceSpeed
      ));
  }

  private double scheduledWakeUpOffset(float elapsedWakeTicks, double sequenceSpeed) {
    return targetCameraYOffset * (
      1.0 - CinematicMath.smoothStep(CinematicMath.progress(
        elapsedWakeTicks,
        WAKE_UP_TICKS,
        sequenceSpeed
      ))
    );
  }

  private float baseRiseFade(float elapsedRiseTicks, double sequenceSpeed) {
    double timeProgress = CinematicMath.progress(elapsedRiseTicks, CAMERA_RISE_TICKS, sequenceSpeed);
    // Uses riseOffset, which includes any roof boost, so a jump also brightens the fade. If
    // skyCameraYOffset is not positive, time progress alone is used, avoiding a division by zero.
    double heightProgress = skyCameraYOffset > 0.0
      ? CinematicMath.clamp(riseOffset(elapsedRiseTicks, sequenceSpeed) / skyCameraYOffset, 0.0, 1.0)
      : timeProgress;
    return (float) CinematicMath.smoothStep(Math.max(timeProgress, heightProgress));
  }

  private float baseWakeUpFade(float elapsedWakeTicks, double sequenceSpeed) {
    return (float) (
      1.0 - CinematicMath.smoothStep(CinematicMath.progress(
        elapsedWakeTicks,
        WAKE_UP_TICKS,
        sequenceSpeed
      ))
    );
  }

  /**
   * partialTick is clamped to 0..1, so the result never overshoots either stored alpha.
   */
  private float interpolatedAdaptiveFade(float partialTick) {
    return (float) CinematicMath.lerp(
      previousAdaptiveFadeAlpha,
      adaptiveFadeAlpha,
      CinematicMath.clamp(partialTick, 0.0, 1.0)
    );
  }
}
