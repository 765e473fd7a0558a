/*
 * Runs the example host end to end through Main and parses every tick line into a key-to-value
 * map, so assertions can index the list by tick number. The tests cover the automatic death rise
 * and wake-up, skipping with space, logging out mid-rise, and movement and key suppression. They
 * also cover manual respawn mode, passing a roof, live settings edits, a menu over the respawn
 * loading screen, and an unanswered respawn.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mixinhost.MixinLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The jobs, each through a loader's start as the example host runs it with the mixins applied. The
 * player dies at tick 5, so the 90-tick rise runs from tick 5 to tick 94.
 */
class JobsTest {
    /**
     * The camera offset above the eye expected at the top of the rise, compared to within 0.01.
     */
    private static final double SKY = 146.38;

    @TempDir
    Path gameDirectory;

    @BeforeAll
    static void applyBothMixinConfigs() {
        // Applies both mixin configs once for the class; each run still builds its own class
        // loader through Main.
        MixinLauncher.newClassLoader("cinematic_respawn.mixins.json", "cinematic_respawn.fabric.mixins.json");
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric", "forge", "forge-legacy"})
    void deathRisesThenRespawnsOnceAndWakesUp(String loader) throws Exception {
        List<Map<String, String>> ticks = run(loader);

        // Index 94 is the last tick of the rise: the camera is up, pitched to 82 and fully faded,
        // and the HUD is hidden, as it already is at tick 20.
        Map<String, String> risen = ticks.get(94);
        assertEquals(SKY, number(risen, "camera"), 0.01);
        assertEquals(82.0, number(risen, "pitch"), 0.01);
        assertEquals(1.0, number(risen, "fade"), 0.01);
        assertEquals("hidden", risen.get("hud"));
        assertEquals("hidden", ticks.get(20).get("hud"));
        // With automatic respawn the death screen is never shown on any tick.
        assertTrue(ticks.stream().noneMatch(tick -> "DeathScreen".equals(tick.get("screen"))));

        // Tick 130 falls inside the wake-up, with the camera and fade partway back down.
        Map<String, String> waking = ticks.get(130);
        assertEquals("alive", waking.get("player"));
        assertTrue(number(waking, "camera") > 50.0 && number(waking, "camera") < SKY);
        assertTrue(number(waking, "fade") > 0.3 && number(waking, "fade") < 1.0);
        Map<String, String> last = ticks.getLast();
        assertEquals(0.0, number(last, "camera"));
        assertEquals(0.0, number(last, "fade"));
        assertEquals("drawn", last.get("hud"));
        // Exactly one respawn request is made for the single death.
        assertEquals("1", last.get("respawns"));
    }

    @Test
    void theWakeUpTurnsTheShortWayFromAYawWoundPastSeveralTurns() throws Exception {
        // 1110 is 30 after three turns; the respawn faces 90, so the short way is 60 degrees on.
        List<Map<String, String>> ticks = run("fabric", "--yaw", "1110", "--ticks", "200");

        // Every tick's yaw is either exactly 90 or inside the 60-degree arc from 1110 to 1170, so
        // the turn never unwinds through the extra turns.
        assertTrue(ticks.stream().allMatch(tick ->
                number(tick, "yaw") == 90.0 || number(tick, "yaw") >= 1110.0 && number(tick, "yaw") <= 1170.0));
        assertTrue(number(ticks.get(130), "yaw") > 1110.0);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric", "forge", "forge-legacy"})
    void spaceSkipsTheRiseToTheRespawn(String loader) throws Exception {
        List<Map<String, String>> ticks = run(loader, "--skip-at", "20", "--ticks", "30");

        // Space at tick 20 acts within that tick: just before it the camera is within a block of
        // the eye, then it sits at the top fully faded, and the request is counted by tick 22.
        assertTrue(number(ticks.get(19), "camera") < 1.0);
        assertEquals(SKY, number(ticks.get(20), "camera"), 0.01);
        assertEquals(1.0, number(ticks.get(20), "fade"));
        assertEquals("1", ticks.get(22).get("respawns"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric", "forge", "forge-legacy"})
    void loggingOutMidRiseResetsTheSequence(String loader) throws Exception {
        List<Map<String, String>> ticks = run(loader, "--logout-at", "30", "--ticks", "40");

        // Logout and rejoin both happen during tick 30, so tick 31 shows a living player with the
        // camera, fade and HUD back to normal.
        Map<String, String> rejoined = ticks.get(31);
        assertEquals("alive", rejoined.get("player"));
        assertEquals(0.0, number(rejoined, "camera"));
        assertEquals(0.0, number(rejoined, "fade"));
        assertEquals("drawn", rejoined.get("hud"));
    }

    @Test
    void neoForgeZeroesMovementOnlyDuringTheTransition() throws Exception {
        List<Map<String, String>> ticks = run("neoforge", "--ticks", "30");

        // Tick 4 is before the death and keeps full forward movement; by tick 20 the transition
        // has zeroed it.
        assertEquals(1.0, number(ticks.get(4), "move"));
        assertEquals(0.0, number(ticks.get(20), "move"));
    }

    @Test
    void theInventoryKeyIsSwallowedDuringTheTransitionOnly() throws Exception {
        // The inventory key opens the inventory at tick 2, before the death, but is swallowed at
        // tick 20.
        assertEquals("InventoryScreen", run("forge", "--inventory-at", "2", "--ticks", "4").get(3).get("screen"));
        assertEquals("none", run("forge", "--inventory-at", "20", "--ticks", "22").get(21).get("screen"));
    }

    @Test
    void manualModeHoldsTheDeathScreenBackUntilTheRiseEnds() throws Exception {
        settings("auto_respawn=false");
        List<Map<String, String>> ticks = run("fabric", "--ticks", "200");

        // From the death to the end of the rise no screen shows; the death screen appears at tick
        // 96, with no request made yet.
        assertTrue(ticks.subList(5, 95).stream().allMatch(tick -> "none".equals(tick.get("screen"))));
        assertEquals("DeathScreen", ticks.get(96).get("screen"));
        assertEquals("0", ticks.get(96).get("respawns"));
        // The player clicks Respawn after ten ticks, which starts the wake-up.
        assertEquals("1", ticks.getLast().get("respawns"));
        // The wake-up is under way by tick 130 and has finished by the last tick.
        assertTrue(number(ticks.get(130), "camera") > 50.0);
        assertEquals(0.0, number(ticks.getLast(), "camera"));
    }

    @Test
    void skipIsRefusedWhenDisabledOrBehindAMenu() throws Exception {
        // A chat menu open from tick 10 blocks the skip at tick 20, as does allow_skip=false
        // written before the run.
        assertTrue(number(run("neoforge", "--menu-at", "10", "--skip-at", "20", "--ticks", "22").get(21), "camera") < 1.0);
        settings("allow_skip=false");
        assertTrue(number(run("neoforge", "--skip-at", "20", "--ticks", "22").get(21), "camera") < 1.0);
    }

    @Test
    void aRoofIsPassedBehindAFadeOnTheWayUpAndDown() throws Exception {
        // The eye is at 65.62 and the roof block spans 70 to 71: approach 4.33, exit 5.43.
        List<Map<String, String>> ticks = run("forge", "--roof", "5", "--ticks", "200");

        // Inside the roof the screen is never visible.
        assertTrue(ticks.stream().noneMatch(tick ->
                number(tick, "camera") > 4.34 && number(tick, "camera") < 5.43 && number(tick, "fade") < 1.0));
        // The first tick on the way up with the camera above the roof: the fade is still full
        // there and has dropped below half four ticks later.
        int up = firstTick(ticks, 5, tick -> number(tick, "camera") > 5.43);
        assertEquals(1.0, number(ticks.get(up), "fade"));
        assertTrue(number(ticks.get(up + 4), "fade") < 0.5);
        // Searching from tick 110 finds the descent back under the roof, which is again fully
        // faded.
        int down = firstTick(ticks, 110, tick -> number(tick, "camera") < 4.34);
        assertEquals(1.0, number(ticks.get(down), "fade"));
        assertEquals(0.0, number(ticks.getLast(), "camera"));
    }

    @Test
    void settingsAreCreatedAndEditsArePickedUp() throws Exception {
        List<Map<String, String>> ticks =
                run("neoforge", "--config-at", "2", "--config", "respawn_sequence_speed=2", "--ticks", "60");

        // The store rewrote the file with the edited value normalised to 2.0 and the other keys at
        // their defaults, and the faster rise reaches the top by tick 50.
        String written = Files.readString(gameDirectory.resolve("config/cinematic_respawn.properties"));
        assertTrue(written.contains("respawn_sequence_speed=2.0"));
        assertTrue(written.contains("auto_respawn=true") && written.contains("allow_skip=true"));
        assertEquals(SKY, number(ticks.get(50), "camera"), 0.01);
    }

    @Test
    void aMenuOpenWhenTheRespawnLoadsStaysUpWhileTheLoadingScreenTicksBehindIt() throws Exception {
        List<Map<String, String>> ticks = run("neoforge", "--menu-at", "97", "--ticks", "110");

        // While the loading screen ticks behind chat, chat stays open and the view stays faded
        // with the camera at the eye; by tick 105 the camera is far above the eye again.
        for (int tick = 100; tick <= 103; tick++) {
            assertEquals("ChatScreen", ticks.get(tick).get("screen"));
            assertEquals(1.0, number(ticks.get(tick), "fade"));
            assertEquals(0.0, number(ticks.get(tick), "camera"));
        }
        assertEquals("ChatScreen", ticks.get(105).get("screen"));
        assertTrue(number(ticks.get(105), "camera") > 100.0);
    }

    @Test
    void anUnansweredRespawnFallsBackToTheDeathScreen() throws Exception {
        List<Map<String, String>> ticks = run("forge-legacy", "--no-respawn", "--ticks", "180");

        // No screen shows at tick 150, the death screen is up by tick 160, and the player stays
        // dead to the end.
        assertEquals("none", ticks.get(150).get("screen"));
        assertEquals("DeathScreen", ticks.get(160).get("screen"));
        assertEquals("dead", ticks.getLast().get("player"));
    }

    private List<Map<String, String>> run(String loader, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of(loader, gameDirectory.toString()));
        args.addAll(List.of(options));
        List<Map<String, String>> ticks = new ArrayList<>();
        for (String line : Main.run(args.toArray(String[]::new))) {
            Map<String, String> fields = new HashMap<>();
            // Tokens without an equals sign, such as outcome:, are skipped, and the split limit of
            // 2 keeps any later equals sign in the value.
            for (String field : line.split(" ")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    fields.put(pair[0], pair[1]);
                }
            }
            ticks.add(fields);
        }
        // The last line is the outcome.
        ticks.removeLast();
        // After that removal, the list index equals the tick number.
        return ticks;
    }

    private void settings(String line) throws IOException {
        Files.createDirectories(gameDirectory.resolve("config"));
        // Written before the run, so the store finds these settings on its first load.
        Files.writeString(gameDirectory.resolve("config/cinematic_respawn.properties"), line + "\n");
    }

    private static double number(Map<String, String> tick, String key) {
        return Double.parseDouble(tick.get(key));
    }

    private static int firstTick(List<Map<String, String>> ticks, int from, java.util.function.Predicate<Map<String, String>> test) {
        for (int tick = from; tick < ticks.size(); tick++) {
            if (test.test(ticks.get(tick))) {
                return tick;
            }
        }
        // Fails the test when no tick from the start index onward matches.
        throw new AssertionError("no such tick after " + from);
    }
}
