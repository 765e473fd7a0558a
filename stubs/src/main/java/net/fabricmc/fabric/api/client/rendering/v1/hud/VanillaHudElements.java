package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's names of the vanilla HUD elements, kept in drawing order.
 */
public final class VanillaHudElements {
    /**
     * Fabric API's class has no such list. It collects every identifier in declaration order so
     * that HudElementRegistry can seed its drawing order. It must stay declared above the
     * constants, since each element call appends to it during static initialization; declared
     * lower, it would still be null then.
     */
    static final List<Identifier> ALL = new ArrayList<>();

    public static final Identifier MISC_OVERLAYS = element("misc_overlays");
    public static final Identifier CROSSHAIR = element("crosshair");
    public static final Identifier SPECTATOR_MENU = element("spectator_menu");
    public static final Identifier HOTBAR = element("hotbar");
    public static final Identifier ARMOR_BAR = element("armor_bar");
    public static final Identifier HEALTH_BAR = element("health_bar");
    public static final Identifier FOOD_BAR = element("food_bar");
    public static final Identifier AIR_BAR = element("air_bar");
    public static final Identifier MOUNT_HEALTH = element("mount_health");
    public static final Identifier INFO_BAR = element("info_bar");
    public static final Identifier EXPERIENCE_LEVEL = element("experience_level");
    public static final Identifier HELD_ITEM_TOOLTIP = element("held_item_tooltip");
    public static final Identifier SPECTATOR_TOOLTIP = element("spectator_tooltip");
    public static final Identifier MOB_EFFECTS = element("mob_effects");
    public static final Identifier BOSS_BAR = element("boss_bar");
    public static final Identifier SLEEP = element("sleep");
    public static final Identifier DEMO_TIMER = element("demo_timer");
    public static final Identifier SCOREBOARD = element("scoreboard");
    public static final Identifier OVERLAY_MESSAGE = element("overlay_message");
    public static final Identifier TITLE_AND_SUBTITLE = element("title_and_subtitle");
    public static final Identifier CHAT = element("chat");
    public static final Identifier PLAYER_LIST = element("player_list");
    public static final Identifier SUBTITLES = element("subtitles");

    private VanillaHudElements() {
    }

    private static Identifier element(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        ALL.add(id);
        return id;
    }
}
