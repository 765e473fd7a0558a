/*
 * Exposes KeyMapping's private key field, the input currently bound to a mapping, to mod code.
 */
package net.beldavel.cinematic_respawn.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("key")
    InputConstants.Key cinematicRespawn$key();
}
