package net.beldavel.cinematic_respawn.animation;

/**
 * Easing and interpolation helpers shared by the controller and the camera trajectory.
 */
public final class CinematicMath {
  private CinematicMath() {
  }

  /**
   * Durations are scaled by the sequence speed: at speed 2, a 90-tick phase completes at tick 45.
   */
  public static double progress(float ticks, int durationTicks, double sequenceSpeed) {
    // A non-positive duration counts as complete. The result is always clamped to 0..1, which is
    // the input range the easing functions assume.
    if (durationTicks <= 0) {
      return 1.0;
    }

    return clamp(ticks * sequenceSpeed / durationTicks, 0.0, 1.0);
  }

  public static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  public static double smoothStep(double value) {
    // The result is 3v^2 - 2v^3, which maps 0, 0.5 and 1 to themselves, with zero slope at both
    // ends.
    return value * value * (3.0 - (2.0 * value));
  }

  public static double accelerate(double value) {
    // Cubic easing makes the rise start slowly. Half time gives 0.125 of the height.
    return value * value * value;
  }

  public static double lerp(double start, double end, double progress) {
    return start + ((end - start) * progress);
  }

  public static float lerpDegrees(float start, float end, double progress) {
    // Turns the raw difference into the shorter way around the circle. From 350 to 10, ((10 - 350)
    // % 360 + 540) % 360 - 180 = 20, so the yaw turns +20 degrees instead of -340.
    float delta = ((((end - start) % 360.0F) + 540.0F) % 360.0F) - 180.0F;
    return (float) (start + (delta * progress));
  }
}
