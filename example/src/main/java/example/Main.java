package example;

import java.lang.reflect.Method;
import java.util.List;

import mixinhost.MixinLauncher;

/**
 * Starts the example host: applies the mod's mixin configs as the loader would, then runs the game
 * loop from a class loader that has them applied.
 * Usage: {@code <neoforge|fabric|forge|forge-legacy> <gameDir> [options]}.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        run(args).forEach(System.out::println);
    }

    @SuppressWarnings("unchecked")
    public static List<String> run(String... args) throws Exception {
        ClassLoader loader = "fabric".equals(args[0])
                ? MixinLauncher.newClassLoader("cinematic_respawn.mixins.json", "cinematic_respawn.fabric.mixins.json")
                : MixinLauncher.newClassLoader("cinematic_respawn.mixins.json");
        Class<?> host = loader.loadClass("net.beldavel.cinematic_respawn.example.GameHost");
        Method run = host.getMethod("run", String[].class);
        return (List<String>) run.invoke(null, (Object) args);
    }
}
