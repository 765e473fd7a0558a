package net.minecraft.client;

import java.io.File;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for the game client (not the game): the fields and calls the mod uses, with only the
 * host behaviour it relies on. The host program drives it tick by tick.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Gui gui = new Gui();
    public final File gameDirectory;
    private final Window window = new Window(854, 480);

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        if (screen == null && player != null && player.isDeadOrDying()) {
            // Closing to nothing while the player is dead opens the death screen instead.
            closeScreen();
            setScreen(new DeathScreen(null, level.getLevelData().isHardcore()));
            return;
        }

        if (screen != null) {
            // NeoForge's patch of this method lets listeners replace the screen about to open.
            screen = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(this.screen, screen)).getNewScreen();
        }

        closeScreen();
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Swaps in the new level behind a loading screen that closes once the level has arrived.
     */
    public void setLevel(ClientLevel level) {
        this.level = level;
        BooleanSupplier levelReceived = () -> level.loaded;
        setScreen(new ReceivingLevelScreen(levelReceived));
    }

    public void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            setScreen(new InventoryScreen());
        }
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    private void closeScreen() {
        if (this.screen != null) {
            this.screen.removed();
            this.screen = null;
        }
    }
}
