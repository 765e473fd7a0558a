package net.beldavel.cinematic_respawn.screen;

/**
 * Implemented on the level-loading screen by a mixin. A screen created while a respawn changes the
 * level is a respawn loading screen, which may be kept and ticked behind a player menu.
 */
public interface RespawnLoadingScreen {
  boolean cinematicRespawn$isRespawnLoading();

  /**
   * Sets the screen up for the current window without showing it, so that it can tick.
   */
  void cinematicRespawn$initializeBehindMenu();
}
