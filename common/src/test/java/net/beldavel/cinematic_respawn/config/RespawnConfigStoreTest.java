/*
 * Drives RespawnConfigStore against a real properties file in a temporary game directory. The
 * tests cover creation with defaults, strict parsing with clamping and normalised write-back, and
 * the change check that only looks at the file on every twentieth reload call. They also cover the
 * null-path case. Settings is a plain record that the store fills through the Settings::new
 * constructor reference.
 */
package net.beldavel.cinematic_respawn.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RespawnConfigStoreTest {
    record Settings(boolean autoRespawn, double sequenceSpeed, boolean allowSkip) implements RespawnSettings {
    }

    @TempDir
    Path gameDirectory;

    /**
     * A new store per test instance, so the count of reload calls starts from zero in each test.
     */
    private final RespawnConfigStore<Settings> store = new RespawnConfigStore<>(Settings::new);

    @Test
    void aMissingFileIsCreatedWithDefaults() throws IOException {
        Path file = RespawnConfigStore.configPath(gameDirectory);

        assertEquals(new Settings(true, 1.0, true), store.load(file));
        Properties written = read(file);
        assertEquals("true", written.getProperty("auto_respawn"));
        assertEquals("1.0", written.getProperty("respawn_sequence_speed"));
        assertEquals("true", written.getProperty("allow_skip"));
    }

    @Test
    void valuesAreParsedStrictlyClampedAndWrittenBackNormalised() throws IOException {
        // FALSE is read regardless of case, 10 is clamped to the 4.0 ceiling, and yes is neither
        // true nor false, so allow_skip keeps its default true.
        Path file = write("auto_respawn=FALSE\nrespawn_sequence_speed=10\nallow_skip=yes\n");

        assertEquals(new Settings(false, 4.0, true), store.load(file));
        assertEquals("false", read(file).getProperty("auto_respawn"));
        assertEquals("4.0", read(file).getProperty("respawn_sequence_speed"));

        // 0.05 is raised to the 0.1 floor, while 0, NaN and a non-number are not clamped but
        // replaced by the default 1.0.
        assertEquals(0.1, store.load(write("respawn_sequence_speed=0.05\n")).sequenceSpeed());
        assertEquals(1.0, store.load(write("respawn_sequence_speed=0\n")).sequenceSpeed());
        assertEquals(1.0, store.load(write("respawn_sequence_speed=NaN\n")).sequenceSpeed());
        assertEquals(1.0, store.load(write("respawn_sequence_speed=fast\n")).sequenceSpeed());
    }

    @Test
    void reloadChecksEveryTwentiethCallAndPicksUpEditsAndDeletions() throws IOException {
        Path file = write("allow_skip=true\n");
        store.load(file);
        FileTime loaded = Files.getLastModifiedTime(file);
        write("allow_skip=false\n");
        // Moves the timestamp a second past the one seen at load, so the rewrite counts as a
        // change even if it landed within the same timestamp.
        Files.setLastModifiedTime(file, FileTime.fromMillis(loaded.toMillis() + 1000L));

        for (int call = 1; call < 20; call++) {
            assertTrue(store.reloadIfChanged(file).allowSkip());
        }
        assertFalse(store.reloadIfChanged(file).allowSkip());

        Files.delete(file);
        // The argument is null, yet the twentieth call recreates the deleted file, so the check
        // works from the path that the last load used.
        for (int call = 1; call <= 20; call++) {
            store.reloadIfChanged(null);
        }
        assertTrue(Files.exists(file));
    }

    @Test
    void aNullPathGivesDefaultsAndNothingToReload() {
        store.load(write("auto_respawn=false\n"));

        // load(null) forgets the earlier file: defaults come back, and a full twenty-call cycle
        // never rereads auto_respawn=false.
        assertEquals(new Settings(true, 1.0, true), store.load(null));
        for (int call = 1; call <= 20; call++) {
            assertEquals(new Settings(true, 1.0, true), store.reloadIfChanged(null));
        }
    }

    /**
     * Overwrites the config file and returns its path; IOException is rethrown unchecked so tests
     * without a throws clause can call it.
     */
    private Path write(String text) {
        try {
            Path file = RespawnConfigStore.configPath(gameDirectory);
            Files.createDirectories(file.getParent());
            return Files.writeString(file, text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties read(Path file) throws IOException {
        Properties properties = new Properties();
        try (var input = Files.newInputStream(file)) {
            properties.load(input);
        }
        return properties;
    }
}
