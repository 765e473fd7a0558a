package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's HUD registry: the ordered HUD element list the game draws each frame.
 * It starts with the vanilla elements, each of which records its own name when drawn.
 */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : VanillaHudElements.ALL) {
            ELEMENTS.put(id, (guiGraphics, deltaTracker) -> guiGraphics.hudDrawn.add(id.path()));
        }
    }

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        ELEMENTS.put(id, replacer.apply(ELEMENTS.get(id)));
    }

    public static void extractAll(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        ELEMENTS.values().forEach(element -> element.extractRenderState(guiGraphics, deltaTracker));
    }
}
