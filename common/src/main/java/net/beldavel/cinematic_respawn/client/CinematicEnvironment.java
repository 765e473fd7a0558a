/*
 * Queries the client world for the rise geometry. targetCameraYOffset aims 20 blocks above the
 * cloud height, with at least 20 and a fallback of 80. findRoof scans a 3x3 block column from eye
 * level up to build height. It returns eye-relative approach and exit offsets for a roof, or null
 * when nothing overhead blocks the view.
 */
package net.beldavel.cinematic_respawn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

final class CinematicEnvironment {
  private static final double CLOUD_CLEARANCE = 20.0;
  private static final double FALLBACK_RISE_HEIGHT = 80.0;
  private static final double OBSTACLE_CLEARANCE = 0.05;
  private static final double COLLISION_EPSILON = 1.0E-5;
  private static final int ROOF_SCAN_RADIUS = 1;
  private static final double ROOF_HORIZONTAL_PADDING = 0.25;

  private CinematicEnvironment() {
  }

  static double targetCameraYOffset(Minecraft minecraft) {
    if (minecraft == null || minecraft.level == null || minecraft.player == null) {
      return FALLBACK_RISE_HEIGHT;
    }

    double cameraStartY = minecraft.player.getEyeY();
    float cloudHeight = minecraft.level.effects().getCloudHeight();
    if (Float.isFinite(cloudHeight)) {
      // Example: clouds at 192 and an eye at 70 give 192 + 20 - 70 = 142. An eye at 200 gives
      // max(20, 12) = 20.
      return Math.max(CLOUD_CLEARANCE, cloudHeight + CLOUD_CLEARANCE - cameraStartY);
    }

    return FALLBACK_RISE_HEIGHT;
  }

  static RoofOffsets findRoof(Minecraft minecraft) {
    if (minecraft == null || minecraft.level == null || minecraft.player == null) return null;

    LocalPlayer player = minecraft.player;
    double cameraStartY = player.getEyeY();
    double cameraX = player.getX();
    double cameraZ = player.getZ();
    int blockXCenter = (int) Math.floor(cameraX);
    int blockZCenter = (int) Math.floor(cameraZ);
    double firstCollisionBottom = Double.POSITIVE_INFINITY;
    double highestCollisionTop = Double.NEGATIVE_INFINITY;
    BlockPos.MutableBlockPos blockPos = new BlockPos.MutableBlockPos();

    // Scan the column above the camera for any collision box overlapping its horizontal position.
    for (int blockY = (int) Math.floor(cameraStartY); blockY < minecraft.level.getMaxBuildHeight(); blockY++) {
      for (int blockX = blockXCenter - ROOF_SCAN_RADIUS; blockX <= blockXCenter + ROOF_SCAN_RADIUS; blockX++) {
        // Collision boxes from toAabbs are relative to their block, so the camera point is shifted
        // into each block's local coordinates.
        double localX = cameraX - blockX;
        for (int blockZ = blockZCenter - ROOF_SCAN_RADIUS; blockZ <= blockZCenter + ROOF_SCAN_RADIUS; blockZ++) {
          double localZ = cameraZ - blockZ;
          blockPos.set(blockX, blockY, blockZ);
          BlockState blockState = minecraft.level.getBlockState(blockPos);
          if (blockState.isAir()) continue;

          VoxelShape collisionShape = blockState.getCollisionShape(minecraft.level, blockPos);
          if (collisionShape.isEmpty()) continue;

          for (AABB bounds : collisionShape.toAabbs()) {
            if (!containsHorizontalPoint(bounds, localX, localZ)) continue;

            double collisionBottom = blockY + bounds.minY;
            double collisionTop = blockY + bounds.maxY;
            // Skips boxes that end at or below the eye, such as the floor.
            if (collisionTop <= cameraStartY + COLLISION_EPSILON) continue;

            // Clamps the bottom to the eye height, so a box the eye is already inside yields an
            // approach of 0.
            firstCollisionBottom = Math.min(
              firstCollisionBottom,
              Math.max(cameraStartY, collisionBottom)
            );
            // Takes the highest top over the whole column, so stacked roofs are cleared by a
            // single jump.
            highestCollisionTop = Math.max(highestCollisionTop, collisionTop);
          }
        }
      }
    }

    if (!Double.isFinite(firstCollisionBottom) || !Double.isFinite(highestCollisionTop)) return null;

    // Example: eye 64.62, box bottom 67 and top 68 give approach 2.33 and exit 3.43. The exit
    // never drops below the approach.
    double approach = Math.max(0.0, firstCollisionBottom - cameraStartY - OBSTACLE_CLEARANCE);
    double exit = Math.max(approach, highestCollisionTop - cameraStartY + OBSTACLE_CLEARANCE);
    return new RoofOffsets(approach, exit);
  }

  /**
   * The padding widens each box by 0.25 so that boxes the camera nearly touches at an edge still
   * count.
   */
  private static boolean containsHorizontalPoint(AABB bounds, double x, double z) {
    return x >= bounds.minX - ROOF_HORIZONTAL_PADDING - COLLISION_EPSILON
      && x <= bounds.maxX + ROOF_HORIZONTAL_PADDING + COLLISION_EPSILON
      && z >= bounds.minZ - ROOF_HORIZONTAL_PADDING - COLLISION_EPSILON
      && z <= bounds.maxZ + ROOF_HORIZONTAL_PADDING + COLLISION_EPSILON;
  }

  /**
   * Only findRoof creates these, through the private constructor. Both values are offsets above
   * the eye's start height.
   */
  static final class RoofOffsets {
    final double approach;
    final double exit;

    private RoofOffsets(double approach, double exit) {
      this.approach = approach;
      this.exit = exit;
    }
  }
}
