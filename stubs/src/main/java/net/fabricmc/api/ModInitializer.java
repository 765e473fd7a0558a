package net.fabricmc.api;

/**
 * Stand-in for Fabric loader's main entry point type.
 */
public interface ModInitializer {
    void onInitialize();
}
