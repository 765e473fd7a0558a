package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the client's level: a map of the blocks placed in it (air elsewhere), its cloud
 * height, and whether its chunks have arrived.
 */
public class ClientLevel implements BlockGetter {
    private final Map<List<Integer>, BlockState> blocks = new HashMap<>();
    private final DimensionSpecialEffects effects;
    private final ClientLevelData levelData = new ClientLevelData();
    public boolean loaded;

    public ClientLevel(float cloudHeight) {
        this.effects = new DimensionSpecialEffects(cloudHeight);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(List.of(pos.getX(), pos.getY(), pos.getZ()), state);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(List.of(pos.getX(), pos.getY(), pos.getZ()), BlockState.AIR);
    }

    public int getMaxBuildHeight() {
        // Fixed at 320 here; the game takes it from the dimension type.
        return 320;
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Ignores pos, unlike the game, which checks that position's chunk.
        return loaded;
    }

    public ClientLevelData getLevelData() {
        return levelData;
    }

    public static class ClientLevelData {
        public boolean isHardcore() {
            return false;
        }
    }
}
