/*
 * Keeps the current respawn settings for one properties file and builds them through a factory the
 * caller supplies, so any RespawnSettings type can be stored. load reads the file and falls back
 * to the default for each key it cannot use. It then rewrites the file with the values it used and
 * records the file's modification time. reloadIfChanged is called repeatedly, and only every
 * twentieth call compares that time to decide whether to run load again. current returns what the
 * last load or the constructor produced, which is the defaults until a file is read.
 */
package net.beldavel.cinematic_respawn.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class RespawnConfigStore<T extends RespawnSettings> {
    /**
     * reloadIfChanged counts its own calls, and only every 20th call touches the file system.
     */
    private static final int RELOAD_CHECK_INTERVAL_TICKS = 20;
    private static final boolean DEFAULT_AUTO_RESPAWN = true;
    private static final double DEFAULT_SEQUENCE_SPEED = 1.0D;
    private static final boolean DEFAULT_ALLOW_SKIP = true;
    private static final double MIN_SEQUENCE_SPEED = 0.1D;
    private static final double MAX_SEQUENCE_SPEED = 4.0D;
    private static final String AUTO_RESPAWN_KEY = "auto_respawn";
    private static final String SEQUENCE_SPEED_KEY = "respawn_sequence_speed";
    private static final String ALLOW_SKIP_KEY = "allow_skip";

    private final Factory<T> factory;
    private T current;
    private Path currentPath;
    /**
     * -1 means no recorded file, which matches what lastModifiedMillis returns for a missing or
     * unreadable file.
     */
    private long lastModifiedMillis = -1L;
    private int reloadCheckTicks;

    public RespawnConfigStore(Factory<T> factory) {
        this.factory = factory;
        this.current = defaults();
    }

    public static Path configPath(Path gameDirectory) {
        return gameDirectory.resolve("config").resolve("cinematic_respawn.properties");
    }

    public T load(Path configPath) {
        if (configPath == null) {
            this.current = defaults();
            this.currentPath = null;
            this.lastModifiedMillis = -1L;
            return this.current;
        }

        this.currentPath = configPath;
        Properties properties = new Properties();
        // A missing file leaves properties empty, so every key takes its default and writeDefaults
        // then creates the file.
        if (Files.exists(configPath)) {
            try (InputStream inputStream = Files.newInputStream(configPath)) {
                properties.load(inputStream);
            } catch (IOException ignored) {
                this.current = defaults();
                return this.current;
            }
        }

        this.current = this.factory.create(
                booleanProperty(properties, AUTO_RESPAWN_KEY, DEFAULT_AUTO_RESPAWN),
                sequenceSpeedProperty(properties),
                booleanProperty(properties, ALLOW_SKIP_KEY, DEFAULT_ALLOW_SKIP)
        );
        // Rewriting before reading the time keeps the store's own write from showing up later as
        // an outside change. Invalid or clamped values are replaced in the file by the values
        // actually used.
        writeDefaults(configPath, this.current);
        this.lastModifiedMillis = lastModifiedMillis(configPath);
        return this.current;
    }

    public T reloadIfChanged(Path configPath) {
        this.reloadCheckTicks++;
        if (this.reloadCheckTicks < RELOAD_CHECK_INTERVAL_TICKS) {
            return this.current;
        }

        this.reloadCheckTicks = 0;
        Path checkedPath = configPath == null ? this.currentPath : configPath;
        if (checkedPath == null) {
            return this.current;
        }
        long modifiedMillis = lastModifiedMillis(checkedPath);
        // A missing file reads as -1, which can equal a stored -1, so existence is checked as
        // well. load then recreates the file.
        if (modifiedMillis == this.lastModifiedMillis && Files.exists(checkedPath)) {
            return this.current;
        }
        return load(checkedPath);
    }

    public T current() {
        return this.current;
    }

    private T defaults() {
        return this.factory.create(DEFAULT_AUTO_RESPAWN, DEFAULT_SEQUENCE_SPEED, DEFAULT_ALLOW_SKIP);
    }

    private static boolean booleanProperty(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        // Only true or false, in any letter case, is accepted. For example, yes falls back to the
        // default instead of parsing as false.
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    private static double sequenceSpeedProperty(Properties properties) {
        String value = properties.getProperty(SEQUENCE_SPEED_KEY);
        if (value == null) {
            return DEFAULT_SEQUENCE_SPEED;
        }

        try {
            double parsed = Double.parseDouble(value);
            // NaN, infinities, zero and negatives use the default 1.0. Other values are clamped,
            // so 9 becomes 4.0 and 0.05 becomes 0.1.
            if (!Double.isFinite(parsed) || parsed <= 0.0D) {
                return DEFAULT_SEQUENCE_SPEED;
            }
            return Math.max(MIN_SEQUENCE_SPEED, Math.min(MAX_SEQUENCE_SPEED, parsed));
        } catch (NumberFormatException ignored) {
            return DEFAULT_SEQUENCE_SPEED;
        }
    }

    /**
     * IOExceptions are swallowed, so the loaded settings stay in use even when the file cannot be
     * written.
     */
    private static void writeDefaults(Path configPath, RespawnSettings config) {
        try {
            Files.createDirectories(configPath.getParent());
            Properties properties = new Properties();
            properties.setProperty(AUTO_RESPAWN_KEY, Boolean.toString(config.autoRespawn()));
            properties.setProperty(SEQUENCE_SPEED_KEY, Double.toString(config.sequenceSpeed()));
            properties.setProperty(ALLOW_SKIP_KEY, Boolean.toString(config.allowSkip()));
            try (OutputStream outputStream = Files.newOutputStream(configPath)) {
                properties.store(outputStream, "Cinematic Respawn client settings");
            }
        } catch (IOException ignored) {
        }
    }

    private static long lastModifiedMillis(Path configPath) {
        try {
            if (!Files.exists(configPath)) {
                return -1L;
            }
            return Files.getLastModifiedTime(configPath).toMillis();
        } catch (IOException ignored) {
            return -1L;
        }
    }

    /**
     * Builds the caller's settings object from the three values, both for defaults and for parsed
     * file contents.
     */
    @FunctionalInterface
    public interface Factory<T extends RespawnSettings> {
        T create(boolean autoRespawn, double sequenceSpeed, boolean allowSkip);
    }
}
