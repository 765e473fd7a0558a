/*
 * Reads three client settings from a properties file in the game directory's config folder, checks
 * each value, writes the values in effect back to the file, and keeps the result in static fields.
 * load parses the file, falls back to the default for each bad or missing entry, and records the
 * file's modification time. reloadIfChanged counts its calls and checks the disk only on every
 * twentieth call, reloading when the timestamp differs or the file is gone. current returns the
 * stored settings without touching the disk.
 */
package net.beldavel.cinematic_respawn.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public record RespawnCinematicConfig(boolean autoRespawn, double sequenceSpeed, boolean allowSkip) {
    private static final int RELOAD_CHECK_INTERVAL_TICKS = 20;
    private static final boolean DEFAULT_AUTO_RESPAWN = true;
    private static final double DEFAULT_SEQUENCE_SPEED = 1.0;
    private static final boolean DEFAULT_ALLOW_SKIP = true;
    private static final double MIN_SEQUENCE_SPEED = 0.1;
    private static final double MAX_SEQUENCE_SPEED = 4.0;

    private static RespawnCinematicConfig current = defaults();
    private static Path currentPath;
    /**
     * -1 marks an absent or unreadable file, which matches what lastModifiedMillis returns.
     */
    private static long lastModifiedMillis = -1;
    /**
     * Counts calls to reloadIfChanged since the last disk check, and resets to zero at each check.
     */
    private static int reloadCheckTicks;

    public static RespawnCinematicConfig load(Minecraft minecraft) {
        // With no client there is no path, so the state resets to defaults and reloadIfChanged
        // returns early until a client is passed again.
        if (minecraft == null) {
            current = defaults();
            currentPath = null;
            lastModifiedMillis = -1;
            return current;
        }

        Path path = configPath(minecraft);
        currentPath = path;
        Properties properties = new Properties();
        // A missing file leaves properties empty, so every entry takes its default and
        // writeDefaults then creates the file.
        if (Files.exists(path)) {
            try (InputStream inputStream = Files.newInputStream(path)) {
                properties.load(inputStream);
            } catch (IOException ignored) {
                // The stored timestamp is left as it was, so a later check that sees a different
                // time tries the read again.
                current = defaults();
                return current;
            }
        }

        RespawnCinematicConfig config = new RespawnCinematicConfig(
                booleanProperty(properties, "auto_respawn", DEFAULT_AUTO_RESPAWN),
                sequenceSpeedProperty(properties, "respawn_sequence_speed", DEFAULT_SEQUENCE_SPEED),
                booleanProperty(properties, "allow_skip", DEFAULT_ALLOW_SKIP)
        );
        current = config;
        // The timestamp is read after the rewrite, so this process's own write does not trigger a
        // reload on the next check.
        writeDefaults(path, config);
        lastModifiedMillis = lastModifiedMillis(path);
        return current;
    }

    public static RespawnCinematicConfig reloadIfChanged(Minecraft minecraft) {
        reloadCheckTicks++;
        if (reloadCheckTicks < RELOAD_CHECK_INTERVAL_TICKS) {
            return current;
        }
        reloadCheckTicks = 0;

        Path path = minecraft == null ? currentPath : configPath(minecraft);
        if (path == null) {
            return current;
        }

        long modifiedAt = lastModifiedMillis(path);
        // A missing file also forces a reload; otherwise both sides being -1 would hide the
        // deletion, and load recreates the file.
        if (modifiedAt == lastModifiedMillis && Files.exists(path)) {
            return current;
        }
        return load(minecraft);
    }

    public static RespawnCinematicConfig current() {
        return current;
    }

    private static RespawnCinematicConfig defaults() {
        return new RespawnCinematicConfig(DEFAULT_AUTO_RESPAWN, DEFAULT_SEQUENCE_SPEED, DEFAULT_ALLOW_SKIP);
    }

    private static Path configPath(Minecraft minecraft) {
        return minecraft.gameDirectory.toPath()
                .resolve("config")
                .resolve("cinematic_respawn.properties");
    }

    private static boolean booleanProperty(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        // Only true or false in any case is accepted; for example "yes" or "1" yields the default
        // rather than false.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    private static double sequenceSpeedProperty(Properties properties, String key, double defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            double parsed = Double.parseDouble(value);
            // NaN, infinities, zero and negatives fall back to the default before clamping; for
            // example "0" gives 1.0, "0.05" gives 0.1 and "10" gives 4.0.
            if (!Double.isFinite(parsed) || parsed <= 0) {
                return defaultValue;
            }
            return clamp(parsed, MIN_SEQUENCE_SPEED, MAX_SEQUENCE_SPEED);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    // Rewrites the file with the effective values, filling in missing or invalid entries.
    private static void writeDefaults(Path path, RespawnCinematicConfig config) {
        try {
            Files.createDirectories(path.getParent());
            Properties properties = new Properties();
            properties.setProperty("auto_respawn", Boolean.toString(config.autoRespawn));
            properties.setProperty("respawn_sequence_speed", Double.toString(config.sequenceSpeed));
            properties.setProperty("allow_skip", Boolean.toString(config.allowSkip));
            // Only the three known keys are written, so other keys and comments the user put in
            // the file are lost.
            try (OutputStream outputStream = Files.newOutputStream(path)) {
                properties.store(outputStream, "Cinematic Respawn client settings");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns -1 both when the file is missing and when its time cannot be read.
     */
    private static long lastModifiedMillis(Path path) {
        try {
            if (!Files.exists(path)) {
                return -1;
            }
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return -1;
        }
    }
}
