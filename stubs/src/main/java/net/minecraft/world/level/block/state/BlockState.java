package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for a block state: air, or a block with a collision shape.
 */
public class BlockState {
    public static final BlockState AIR = new BlockState(VoxelShape.empty());

    private final VoxelShape collisionShape;

    public BlockState(VoxelShape collisionShape) {
        this.collisionShape = collisionShape;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return collisionShape;
    }
}
