package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's key mapping: a bound key, a queue of clicks and a held state. A key
 * press reaches only the mappings registered in the options.
 */
public class KeyMapping {
    private final InputConstants.Key key;
    private int clickCount;
    private boolean isDown;

    /**
     * Name and category are dropped. The game's constructor keeps them and registers the mapping
     * in its own key table, while here only mappings listed in options.keyMappings receive clicks
     * and held state.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, keyCode, category.id().toString());
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.key.equals(key)) {
                mapping.isDown = down;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
