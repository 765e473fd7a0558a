/*
 * Read-only view of the three respawn options the config store builds.
 */
package net.beldavel.cinematic_respawn.config;

public interface RespawnSettings {
    boolean autoRespawn();

    double sequenceSpeed();

    boolean allowSkip();
}
