package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's mod-bus key registration event: registration adds the mapping to the
 * options.
 */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping keyMapping) {
        Minecraft.getInstance().options.keyMappings.add(keyMapping);
    }
}
