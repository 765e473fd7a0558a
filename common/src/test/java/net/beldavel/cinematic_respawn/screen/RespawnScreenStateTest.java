/*
 * Exercises RespawnScreenState with strings as screens and four callbacks that log initialize,
 * tick, remove and open into calls. This lets each test assert both the intercept results and the
 * order of the callbacks. The tick callback models a loading screen that closes itself by calling
 * intercept(null, true, false, false) from inside its own tick.
 */
package net.beldavel.cinematic_respawn.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RespawnScreenStateTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Not final: the tick lambda reads this field when it runs, which is after the constructor has
     * assigned it.
     */
    private RespawnScreenState<String> state;

    RespawnScreenStateTest() {
        state = new RespawnScreenState<>(
                screen -> calls.add("initialize " + screen),
                screen -> {
                    calls.add("tick " + screen);
                    // The loading screen closes itself once its level has arrived.
                    if (screen.equals("loading")) {
                        calls.add("closed " + state.intercept(null, true, false, false));
                    }
                },
                screen -> calls.add("remove " + screen),
                screen -> calls.add("open " + screen)
        );
    }

    @Test
    void aDeathScreenIsHeldOnceAndPassesAfterItIsTaken() {
        assertTrue(state.intercept("death", false, false, true));
        // A second death screen while one is held is also intercepted and replaces the first, so
        // the take returns the later one.
        assertTrue(state.intercept("death again", false, false, true));
        assertEquals("death again", state.takeDeferredDeathScreen());

        // After the take, death screens pass through until clearDeferredDeathScreen allows holding
        // again; reset then drops whatever is held.
        assertFalse(state.intercept("death again", false, false, true));
        assertNull(state.takeDeferredDeathScreen());

        state.clearDeferredDeathScreen();
        assertTrue(state.intercept("next death", false, false, true));
        state.reset();
        assertNull(state.takeDeferredDeathScreen());
    }

    @Test
    void otherScreenChangesAreLeftAlone() {
        assertFalse(state.intercept("chat", false, false, false));
        // Without the second flag a respawn loading screen is not kept, and a null screen with
        // nothing kept is not intercepted.
        assertFalse(state.intercept("loading", false, true, false));
        assertFalse(state.intercept(null, true, false, false));
        assertFalse(state.isLoading());
        assertTrue(calls.isEmpty());
    }

    @Test
    void aRespawnLoadingScreenBehindAMenuTicksUntilItClosesItself() {
        assertTrue(state.intercept("loading", true, true, false));
        assertTrue(state.isLoading());
        // A menu opened on top of the first one does not disturb the kept screen.
        assertFalse(state.intercept("inventory", true, false, false));

        state.tick();
        // The order comes from the tick callback: it logs tick, then its intercept(null) removes
        // the kept screen, and only then is its true result logged as closed true.
        assertEquals(List.of("initialize loading", "tick loading", "remove loading", "closed true"), calls);
        assertFalse(state.isLoading());
        state.tick();
        // Nothing is kept any more, so the second tick runs no callback.
        assertEquals(4, calls.size());
    }

    @Test
    void closingTheMenuFirstShowsTheKeptLoadingScreenAgain() {
        state.intercept("loading", true, true, false);

        assertTrue(state.intercept(null, true, false, false));
        // The screen is initialized when it is kept, and closing the menu reopens it instead of
        // leaving no screen.
        assertEquals(List.of("initialize loading", "open loading"), calls);
        assertFalse(state.isLoading());
    }

    @Test
    void resetDropsTheKeptLoadingScreen() {
        state.intercept("loading", true, true, false);
        state.reset();

        assertEquals(List.of("initialize loading", "remove loading"), calls);
        assertFalse(state.isLoading());
    }
}
