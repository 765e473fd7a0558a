package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's mod-bus key registration event: registration adds the mapping to the
 * options.
 */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping keyMapping) {
        Minecraft.getInstance().options.keyMappings.add(keyMapping);
    }
}
