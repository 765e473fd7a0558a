/*
 * Runs a scripted client session around the mod: it calls one loader's entry points, joins a
 * player and kills it at tick 5. Each tick then plays the game's part in a fixed order: scripted
 * input, vanilla screen and key handling, a server-like answer to respawn requests, the loader's
 * client tick event, and a render pass. Respawn requests are answered two ticks after they are
 * seen, with a new level and player, and that level counts as loaded three ticks later.
 * Command-line options choose the ticks for input, config edits or a logout. Each tick's line
 * records the camera, fade, HUD, movement and screen.
 */
package net.beldavel.cinematic_respawn.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;
import net.beldavel.cinematic_respawn.config.RespawnConfigStore;
import net.beldavel.cinematic_respawn.fabric.Cinematic_respawnFabric;
import net.beldavel.cinematic_respawn.fabric.client.Cinematic_respawnFabricClient;
import net.beldavel.cinematic_respawn.forge.CinematicRespawnForge;
import net.beldavel.cinematic_respawn.forge.Cinematic_respawnForge;
import net.beldavel.cinematic_respawn.neoforge.Cinematic_respawnNeoForge;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The example host: plays the game's and the loader's part around the mod for one short session.
 * The player joins, dies at tick 5, and the host answers respawn requests as a server would. Each
 * tick prints one line; the last line gives the outcome.
 */
public final class GameHost {
    private static final int DEATH_TICK = 5;
    private static final float CLOUD_HEIGHT = 192.0F;
    private static final double SPAWN_X = 0.5;
    private static final double SPAWN_Y = 64.0;
    private static final double SPAWN_Z = 0.5;
    private static final List<String> HUD_LAYERS = List.of("hotbar", "health_bar", "crosshair");
    /**
     * Every frame reports a partial tick of 0, whatever its argument.
     */
    private static final DeltaTracker FRAME = runsNormally -> 0.0F;
    private static final InputConstants.Key SPACE = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_SPACE);

    private final String loader;
    private final Minecraft minecraft;
    private final Map<String, String> options = new HashMap<>();
    private final Camera camera = new Camera();
    private final List<String> lines = new ArrayList<>();
    private ClientPacketListener connection;
    /**
     * How many of the current player's respawn requests have been counted; respawnRequests below
     * is the running total over all players.
     */
    private int answeredRequests;
    private int respawnRequests;
    /**
     * The tick at which the pending respawn is answered, or -1 while none is scheduled; it is kept
     * after answering because answerRespawn times the level load from it.
     */
    private int respawnAnswerTick = -1;
    private ClientLevel pendingLevel;
    /**
     * Consecutive ticks with a DeathScreen open, reset to 0 on any tick without one.
     */
    private int deathScreenTicks;

    private GameHost(String[] args) {
        this.loader = args[0];
        this.minecraft = new Minecraft(new File(args[1]));
        // The remaining arguments are --name value pairs with the two dashes cut off. no-respawn
        // takes no value and is stored as true; any other option left at the end without a value
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 2; i < args.length; i++) {
            String name = args[i].substring(2);
            boolean flag = name.equals("no-respawn");
            options.put(name, flag ? "true" : args[++i]);
        }
    }

    public static List<String> run(String[] args) throws IOException {
        GameHost host = new GameHost(args);
        host.start();
        host.join();
        // 260 ticks by default, giving one output line per tick and then the outcome line.
        int ticks = host.option("ticks", 260);
        for (int tick = 0; tick < ticks; tick++) {
            host.tick(tick);
        }
        host.lines.add(host.outcome());
        return host.lines;
    }

    /**
     * Calls the loader's start exactly as that loader would.
     */
    private void start() {
        switch (loader) {
            case "neoforge" -> {
                // NeoForge gets a fresh mod bus, which is passed to the mod's constructor and then
                // used to register key mappings.
                IEventBus modBus = BusBuilder.builder().build();
                new Cinematic_respawnNeoForge(modBus);
                modBus.post(new RegisterKeyMappingsEvent());
            }
            case "fabric" -> {
                new Cinematic_respawnFabric().onInitialize();
                new Cinematic_respawnFabricClient().onInitializeClient();
            }
            case "forge" -> {
                new Cinematic_respawnForge();
                // Both Forge variants register key mappings through the mod event bus of
                // FMLJavaModLoadingContext after construction.
                FMLJavaModLoadingContext.get().getModEventBus()
                        .post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent());
            }
            case "forge-legacy" -> {
                new CinematicRespawnForge().initialize(new FMLInitializationEvent(Side.CLIENT));
                FMLJavaModLoadingContext.get().getModEventBus()
                        .post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent());
            }
            default -> throw new IllegalArgumentException("unknown loader " + loader);
        }
    }

    private void join() {
        connection = new ClientPacketListener();
        ClientLevel level = newLevel();
        // The level joined here is ready at once, unlike a respawn level, which waits for
        // answerRespawn to mark it loaded.
        level.loaded = true;
        minecraft.level = level;
        minecraft.player = new LocalPlayer(connection, SPAWN_X, SPAWN_Y, SPAWN_Z);
        minecraft.player.setRot(option("yaw", 30), 10.0F);
    }

    private ClientLevel newLevel() {
        ClientLevel level = new ClientLevel(CLOUD_HEIGHT);
        if (options.containsKey("roof")) {
            // The roof option is a height above the eye at 1.62 over the feet: roof 5 gives
            // floor(64 + 1.62 + 5) = floor(70.62) = 70, so the block sits at y 70.
            int roofY = (int) Math.floor(SPAWN_Y + 1.62 + option("roof", 0));
            level.setBlock(new BlockPos(0, roofY, 0), new BlockState(VoxelShape.block()));
        }
        return level;
    }

    private void tick(int tick) throws IOException {
        playerInput(tick);
        if (minecraft.player != null && tick == DEATH_TICK) {
            minecraft.player.setHealth(0.0F);
        }

        // Vanilla's part of the tick.
        if (minecraft.screen == null && minecraft.player != null && minecraft.player.isDeadOrDying()) {
            // As vanilla does, asks for the death screen by setting no screen while the player is
            // dead and nothing is open.
            minecraft.setScreen(null);
        }
        if (minecraft.player != null) {
            // Runs before the screen tick, so a key clicked in playerInput this tick, such as the
            // inventory key, is handled now.
            minecraft.handleKeybinds();
        }
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        // Runs before answerRespawn, so a press made on the death screen can be counted in the
        // same tick.
        pressRespawnOnDeathScreen();
        answerRespawn(tick);
        answerPendingRespawn(tick);

        fireClientTick();
        // The space press from skip-at is released only after the client tick event, so the mod
        // sees it held for exactly that one tick.
        KeyMapping.set(SPACE, false);
        minecraft.getWindow().keysDown.clear();
        lines.add(render(tick));
    }

    private void playerInput(int tick) throws IOException {
        if (tick == option("skip-at", -1)) {
            // A skip press is made both as a raw window key and through the key mapping, which is
            // both held and clicked.
            minecraft.getWindow().keysDown.add(InputConstants.KEY_SPACE);
            KeyMapping.set(SPACE, true);
            KeyMapping.click(SPACE);
        }
        if (tick == option("menu-at", -1)) {
            minecraft.setScreen(new ChatScreen());
        }
        if (tick == option("inventory-at", -1)) {
            KeyMapping.click(minecraft.options.keyInventory.getKey());
        }
        if (tick == option("config-at", -1)) {
            editConfig(options.get("config"));
        }
        if (tick == option("logout-at", -1)) {
            // Logs out and joins again at once, on a new connection.
            logout();
            join();
        }
    }

    /**
     * Writes one key=value into the settings file the way a person editing it would, a second later.
     */
    private void editConfig(String entry) throws IOException {
        Path file = RespawnConfigStore.configPath(minecraft.gameDirectory.toPath());
        // The file must already exist; the appended entry follows any earlier line for the same
        // key, and Properties keeps the last value it reads.
        FileTime before = Files.getLastModifiedTime(file);
        Files.writeString(file, Files.readString(file) + entry + System.lineSeparator());
        // A timestamp one second later makes the edit visible to the store's modification-time
        // check.
        Files.setLastModifiedTime(file, FileTime.fromMillis(before.toMillis() + 1000L));
    }

    private void logout() {
        switch (loader) {
            case "neoforge" -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            case "fabric" -> ClientPlayConnectionEvents.DISCONNECT.forEach(
                    listener -> listener.onPlayDisconnect(connection, minecraft));
            default -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
        }
        minecraft.level = null;
        minecraft.player = null;
        minecraft.setScreen(null);
        // Cancels any respawn answer still due, so the new connection does not receive it.
        respawnAnswerTick = -1;
    }

    private void pressRespawnOnDeathScreen() {
        deathScreenTicks = minecraft.screen instanceof DeathScreen ? deathScreenTicks + 1 : 0;
        // Only the tenth tick clicks respawn, so one continuous stay on the death screen sends one
        // request.
        if (deathScreenTicks == 10) {
            minecraft.player.respawn();
        }
    }

    /**
     * A respawn request is answered two ticks later with the new level behind a loading screen and
     * a new player at the spawn; the level's chunks arrive three ticks after that.
     */
    private void answerRespawn(int tick) {
        LocalPlayer player = minecraft.player;
        // Three ticks after the answer the pending level's chunks arrive: with respawnAnswerTick
        // 96, the level loads during tick 99.
        if (pendingLevel != null && tick == respawnAnswerTick + 3) {
            pendingLevel.loaded = true;
            pendingLevel = null;
        }
        if (player == null || player.respawnRequests == answeredRequests) {
            return;
        }
        // Adds only the requests made since the last count.
        respawnRequests += player.respawnRequests - answeredRequests;
        answeredRequests = player.respawnRequests;
        if (!options.containsKey("no-respawn")) {
            // With no-respawn the request is counted but no answer is scheduled.
            respawnAnswerTick = tick + 2;
        }
    }

    private void answerPendingRespawn(int tick) {
        if (tick != respawnAnswerTick) {
            return;
        }

        pendingLevel = newLevel();
        // The new level starts unloaded and stays so until answerRespawn marks it three ticks
        // later.
        minecraft.setLevel(pendingLevel);
        minecraft.player = new LocalPlayer(connection, SPAWN_X, SPAWN_Y, SPAWN_Z);
        minecraft.player.setRot(90.0F, 0.0F);
        // The new player's requests are counted from zero again.
        answeredRequests = 0;
        switch (loader) {
            case "neoforge" -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
            case "forge", "forge-legacy" ->
                    MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.Clone());
            default -> {
                // Fabric has no clone event: the mod spots the new player itself.
            }
        }
    }

    private void fireClientTick() {
        switch (loader) {
            case "neoforge" -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            case "fabric" -> ClientTickEvents.END_CLIENT_TICK.forEach(listener -> listener.onEndTick(minecraft));
            default -> {
                // Forge variants get both a START and an END client tick event on every tick.
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            }
        }
    }

    /**
     * Sets the camera up, draws the HUD and the GUI post pass, and reads back what was drawn.
     */
    private String render(int tick) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return String.format("tick=%d player=none screen=%s", tick, screenName());
        }

        // Camera setup comes before the HUD events; its position and rotation are what the line
        // reports.
        camera.setup(minecraft.level, player, false, false, 0.0F);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(854, 480);
        Input input = new Input();
        input.forwardImpulse = 1.0F;
        input.up = true;
        // Only the NeoForge path posts a movement input event, so on other loaders move stays at
        // 1.0.
        switch (loader) {
            case "neoforge" -> {
                for (String layer : HUD_LAYERS) {
                    // A layer counts as drawn unless its Pre event is cancelled; hud reads hidden
                    // only when all three layers were cancelled.
                    if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(Identifier.fromNamespaceAndPath("minecraft", layer))).isCanceled()) {
                        graphics.hudDrawn.add(layer);
                    }
                }
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, FRAME));
                NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(input));
            }
            case "fabric" -> minecraft.gui.render(graphics, FRAME);
            default -> {
                for (String layer : HUD_LAYERS) {
                    // The Forge Pre event is built without a layer id, so all three layers are
                    // posted identically.
                    if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGuiOverlayEvent.Pre()).isCanceled()) {
                        graphics.hudDrawn.add(layer);
                    }
                }
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGuiEvent.Post(graphics, 0.0F));
            }
        }

        // The last fill gives the fade, with its top byte as the alpha: 0xFF000000 gives 255 and a
        // fade of 1.00, 0x80000000 gives 128 and 0.50, and no fills at all give 0.
        int fade = graphics.fills.isEmpty() ? 0 : graphics.fills.getLast() >>> 24;
        // camera is the camera's height above the player's eye, so it is 0 when the camera sits at
        // the eye.
        return String.format(
                "tick=%d player=%s camera=%.2f pitch=%.1f yaw=%.1f fade=%.2f hud=%s move=%.1f screen=%s respawns=%d",
                tick,
                player.isDeadOrDying() ? "dead" : "alive",
                camera.getPosition().y() - player.getEyeY(),
                camera.getXRot(),
                camera.getYRot(),
                fade / 255.0F,
                graphics.hudDrawn.isEmpty() ? "hidden" : "drawn",
                input.forwardImpulse,
                screenName(),
                respawnRequests
        );
    }

    private String outcome() {
        LocalPlayer player = minecraft.player;
        return String.format(
                "outcome: player=%s screen=%s",
                player == null ? "none" : player.isDeadOrDying() ? "dead" : "alive",
                screenName()
        );
    }

    private String screenName() {
        return minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName();
    }

    private int option(String name, int fallback) {
        String value = options.get(name);
        // Options must be integers; anything else throws NumberFormatException.
        return value == null ? fallback : Integer.parseInt(value);
    }
}
