package net.beldavel.cinematic_respawn;

/**
 * Holds the mod identifier constant and the common setup, which is empty: the mod is client-only.
 */
public final class Cinematic_respawn {
    /**
     * Mod identifier; every reference reads this one value.
     */
    public static final String MOD_ID = "cinematic_respawn";

    public static void init() {
    }
}
