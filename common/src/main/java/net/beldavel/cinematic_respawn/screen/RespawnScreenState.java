package net.beldavel.cinematic_respawn.screen;

import java.util.function.Consumer;

/**
 * Screens a respawn sets aside for one connection: the death screen held back in manual mode until
 * the rise ends, and the respawn's loading screen when it arrives while a player menu is open. The
 * loading screen is then ticked behind the menu until it closes itself, or shown again once the
 * player closes the menu.
 */
public final class RespawnScreenState<S> {
  private final Consumer<S> initialize;
  private final Consumer<S> tick;
  private final Consumer<S> remove;
  private final Consumer<S> open;

  private S deferredDeathScreen;
  // Set once the held death screen is handed out; later death screens pass until the next clear.
  private boolean deathScreenTaken;
  private S loadingScreen;
  private boolean tickingLoadingScreen;

  public RespawnScreenState(Consumer<S> initialize, Consumer<S> tick, Consumer<S> remove, Consumer<S> open) {
    this.initialize = initialize;
    this.tick = tick;
    this.remove = remove;
    this.open = open;
  }

  /**
   * Returns true when the screen change is taken over, so the caller must not apply it.
   */
  public boolean intercept(S screen, boolean playerMenuOpen, boolean respawnLoading, boolean deferDeath) {
    if (loadingScreen != null && screen == null) {
      S kept = loadingScreen;
      loadingScreen = null;
      if (tickingLoadingScreen) {
        // The kept screen closed itself behind the menu, which stays open.
        remove.accept(kept);
      } else {
        // The player closed the menu before loading finished.
        open.accept(kept);
      }
      return true;
    }

    if (respawnLoading && playerMenuOpen) {
      if (loadingScreen != null) {
        remove.accept(loadingScreen);
      }
      initialize.accept(screen);
      loadingScreen = screen;
      return true;
    }

    if (deferDeath && !deathScreenTaken) {
      deferredDeathScreen = screen;
      return true;
    }

    return false;
  }

  public void tick() {
    if (loadingScreen == null) {
      return;
    }

    tickingLoadingScreen = true;
    try {
      tick.accept(loadingScreen);
    } finally {
      tickingLoadingScreen = false;
    }
  }

  public boolean isLoading() {
    return loadingScreen != null;
  }

  public S takeDeferredDeathScreen() {
    S screen = deferredDeathScreen;
    deferredDeathScreen = null;
    deathScreenTaken = true;
    return screen;
  }

  public void clearDeferredDeathScreen() {
    deferredDeathScreen = null;
    deathScreenTaken = false;
  }

  public void reset() {
    clearDeferredDeathScreen();
    if (loadingScreen != null) {
      S kept = loadingScreen;
      loadingScreen = null;
      remove.accept(kept);
    }
  }
}
