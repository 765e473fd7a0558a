/*
 * Holds the version strings that the Forge mod annotation reads for its version, game range and
 * dependency.
 */
package net.beldavel.cinematic_respawn.forge;

public class BuildInfo {
    public static final String MOD_VERSION = "1.4.0";
    public static final String MINECRAFT_VERSION_RANGE = "[1.7.10]";
    public static final String FORGE_DEPENDENCY = "required-after:Forge@[10.13.4.1614,10.14)";

    private BuildInfo() {
    }
}
