package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

/**
 * Stand-in for a collision shape: a list of boxes in block-local coordinates.
 */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public static VoxelShape empty() {
        return new VoxelShape(List.of());
    }

    public static VoxelShape block() {
        return new VoxelShape(List.of(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Shared and unmodifiable; the game builds a fresh list per call.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }
}
