/*
 * Places a player whose eye is at 64.5 in a level with a chosen cloud height and x/z position,
 * then checks the sky target height and the roof scan, which includes how far beside the eye a
 * block shape still counts.
 */
package net.beldavel.cinematic_respawn.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;

class CinematicEnvironmentTest {
    /**
     * A full-block shape.
     */
    private static final BlockState STONE = new BlockState(VoxelShape.block());

    private final Minecraft minecraft = new Minecraft(new File("."));

    /** The eye is at 64.5. */
    private void place(float cloudHeight, double x, double z) {
        minecraft.level = new ClientLevel(cloudHeight);
        minecraft.player = new LocalPlayer(new ClientPacketListener(), x, 62.88, z);
    }

    @Test
    void theTargetIsTwentyAboveTheCloudsAndNeverBelowTwenty() {
        // With no level or player set, the target falls back to 80.
        assertEquals(80.0, CinematicEnvironment.targetCameraYOffset(minecraft));
        place(200.0F, 0.5, 0.5);
        // 200 − 64.5 + 20 = 155.5.
        assertEquals(155.5, CinematicEnvironment.targetCameraYOffset(minecraft), 1.0E-9);
        place(60.0F, 0.5, 0.5);
        // 60 − 64.5 + 20 = 15.5, which is raised to the minimum of 20.
        assertEquals(20.0, CinematicEnvironment.targetCameraYOffset(minecraft));
        place(Float.NaN, 0.5, 0.5);
        // A cloud height of NaN also falls back to 80.
        assertEquals(80.0, CinematicEnvironment.targetCameraYOffset(minecraft));
    }

    @Test
    void theRoofScanSpansTheWholeStackAboveTheEye() {
        place(200.0F, 0.5, 0.5);
        assertNull(CinematicEnvironment.findRoof(minecraft));

        // The block at 63 spans 63 to 64, which is below the eye, so it is not a roof.
        minecraft.level.setBlock(new BlockPos(0, 63, 0), STONE);
        assertNull(CinematicEnvironment.findRoof(minecraft));

        minecraft.level.setBlock(new BlockPos(0, 70, 0), STONE);
        minecraft.level.setBlock(new BlockPos(0, 73, 0), STONE);
        // 5.45 is 70 − 64.5 less 0.05. 9.55 is the top of the block at 73 (74 − 64.5) plus 0.05,
        // so the exit clears the highest block and not only the first one.
        CinematicEnvironment.RoofOffsets roof = CinematicEnvironment.findRoof(minecraft);
        assertEquals(5.45, roof.approach, 1.0E-9);
        assertEquals(9.55, roof.exit, 1.0E-9);
    }

    @Test
    void aBoxCountsWithinAQuarterBlockBesideTheEyeAndNotFurther() {
        // The post fills x 0 to 0.5 of its block, so in the world it covers x 1.0 to 1.5.
        BlockState post = new BlockState(new VoxelShape(List.of(new AABB(0.0, 0.0, 0.0, 0.5, 1.0, 1.0))));
        // At x 1.7 the eye is 0.2 from the post, inside a quarter block.
        place(200.0F, 1.7, 0.5);
        minecraft.level.setBlock(new BlockPos(1, 70, 0), post);
        assertEquals(5.45, CinematicEnvironment.findRoof(minecraft).approach, 1.0E-9);

        // At x 1.8 the gap is 0.3, beyond a quarter block.
        place(200.0F, 1.8, 0.5);
        minecraft.level.setBlock(new BlockPos(1, 70, 0), post);
        assertNull(CinematicEnvironment.findRoof(minecraft));
    }
}
