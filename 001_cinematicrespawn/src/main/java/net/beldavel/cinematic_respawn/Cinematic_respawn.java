package net.beldavel.cinematic_respawn;

/**
 * Holds only the mod identifier constant.
 */
public final class Cinematic_respawn {
    /**
     * Mod identifier; every reference reads this one value.
     */
    public static final String MOD_ID = "cinematic_respawn";
}
