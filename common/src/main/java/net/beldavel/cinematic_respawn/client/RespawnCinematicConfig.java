/*
 * Holds the three respawn cinematic settings as a record backed by one shared static
 * RespawnConfigStore. load and reloadIfChanged resolve the file under the game directory.
 */
package net.beldavel.cinematic_respawn.client;

import java.nio.file.Path;

import net.beldavel.cinematic_respawn.config.RespawnConfigStore;
import net.beldavel.cinematic_respawn.config.RespawnSettings;
import net.minecraft.client.Minecraft;

public record RespawnCinematicConfig(
  boolean autoRespawn,
  double sequenceSpeed,
  boolean allowSkip
)
  implements RespawnSettings {
  /**
   * The constructor reference lets the generic store build this record from parsed values.
   */
  private static final RespawnConfigStore<RespawnCinematicConfig> CONFIG = new RespawnConfigStore<>(
    RespawnCinematicConfig::new
  );

  public static RespawnCinematicConfig load(Minecraft minecraft) {
    return CONFIG.load(configPath(minecraft));
  }

  public static RespawnCinematicConfig reloadIfChanged(Minecraft minecraft) {
    return CONFIG.reloadIfChanged(configPath(minecraft));
  }

  public static RespawnCinematicConfig current() {
    return CONFIG.current();
  }

  private static Path configPath(Minecraft minecraft) {
    // A null Minecraft passes a null path on to the store.
    return minecraft == null
      ? null
      : RespawnConfigStore.configPath(minecraft.gameDirectory.toPath());
  }

}
