/*
 * Checks the camera trajectory's rise and wake-up at speed 1, with and without a roof band. The
 * roof tests step tick by tick, calling the update method before they read the offset and fade for
 * that tick. They assert that the camera is never strictly between the approach and exit offsets,
 * that the crossing is hidden behind a full fade, and that the transition does not report complete
 * until the fade has returned.
 */
package net.beldavel.cinematic_respawn.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CameraTrajectoryTest {
  private static final double SPEED = 1.0;

  @Test
  void riseWithoutRoofFollowsTheScheduleAndNeverFadesEarly() {
    CameraTrajectory trajectory = new CameraTrajectory();
    trajectory.setHeight(80.0);
    trajectory.updateRise(45, SPEED);

    // 10 is 80 × 0.5³, a cubic rise at half of the 90-tick phase.
    assertEquals(10.0, trajectory.riseOffset(45, SPEED), 1.0E-9);
    assertEquals(80.0, trajectory.riseOffset(90, SPEED), 1.0E-9);
    assertEquals(0.5F, trajectory.riseFade(45, 0.0F, SPEED), 1.0E-6F);
    assertTrue(trajectory.isRiseTransitionComplete());
  }

  @Test
  void riseStopsUnderTheRoofThenJumpsBehindAFullFadeAndFadesBack() {
    CameraTrajectory trajectory = new CameraTrajectory();
    trajectory.setHeight(80.0);
    trajectory.configureRoof(5.0, 6.0);

    // One entry for each tick from 0 to 89 of the rise.
    float[] fade = new float[90];
    int jump = -1;
    for (int tick = 0; tick < 90; tick++) {
      trajectory.updateRise(tick, SPEED);
      double offset = trajectory.riseOffset(tick, SPEED);
      fade[tick] = trajectory.riseFade(tick, 0.0F, SPEED);
      assertFalse(offset > 5.0 && offset < 6.0, "camera inside the roof at tick " + tick);
      // The jump is the first tick at or above the exit. The transition must still be incomplete
      // there, because the fade has not come back yet.
      if (jump < 0 && offset >= 6.0) {
        jump = tick;
        assertFalse(trajectory.isRiseTransitionComplete());
      }
    }

    assertTrue(jump > 0);
    // The fade-out starts ahead of the roof, the jump frame is fully covered, then it returns.
    assertTrue(fade[jump - 1] > fade[jump - 3] + 0.2F);
    assertEquals(1.0F, fade[jump]);
    assertTrue(fade[jump + 3] < 0.5F);
    assertTrue(trajectory.isRiseTransitionComplete());
    // The end of the rise lands on waitingOffset, the height the camera holds while it waits.
    assertEquals(trajectory.waitingOffset(), trajectory.riseOffset(90, SPEED), 1.0E-9);
  }

  @Test
  void aRoofAboveTheSkyTargetRaisesTheTarget() {
    CameraTrajectory trajectory = new CameraTrajectory();
    trajectory.setHeight(20.0);
    trajectory.configureRoof(29.0, 30.0);

    // The sky target of 20 lies below the roof exit of 30, so the waiting height is lifted to the
    // exit.
    assertEquals(30.0, trajectory.waitingOffset());
  }

  @Test
  void wakeUpCrossesTheRoofDownwardsHoldingOneFadedTick() {
    CameraTrajectory trajectory = new CameraTrajectory();
    trajectory.setHeight(80.0);
    trajectory.configureRoof(5.0, 6.0);

    int jump = -1;
    // The loop includes tick 80, and the final assert expects the camera back at 0 by then.
    for (int tick = 0; tick <= 80; tick++) {
      trajectory.updateWakeUp(tick, SPEED);
      double offset = trajectory.wakeUpOffset(tick, SPEED);
      assertFalse(offset > 5.0 && offset < 6.0, "camera inside the roof at tick " + tick);
      // Moving down, the jump is the first tick at or below the approach.
      if (jump < 0 && offset <= 5.0) {
        jump = tick;
      }
      // The jump tick and the tick after it both stay fully faded.
      if (jump >= 0 && tick <= jump + 1) {
        assertEquals(1.0F, trajectory.wakeUpFade(tick, 0.0F, SPEED));
      }
      if (jump >= 0 && tick <= jump + 3) {
        assertFalse(trajectory.isWakeUpTransitionComplete());
      }
    }

    assertTrue(jump > 0);
    assertTrue(trajectory.isWakeUpTransitionComplete());
    assertEquals(0.0, trajectory.wakeUpOffset(80, SPEED), 1.0E-9);
  }
}
