package mixinhost;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for a mod loader's part in running mixins: it boots Mixin once per JVM with the given
 * configs, then hands out class loaders that define the game's, the loaders' and the mod's classes
 * from their bytes after the transformer has applied the mixins. Each loader holds a fresh copy of
 * those classes and their static state.
 */
public final class MixinLauncher {
    private static final List<String> CHILD_FIRST = List.of(
            "net.minecraft.", "com.mojang.", "net.beldavel.", "net.fabricmc.api.", "net.fabricmc.fabric.",
            "net.neoforged.neoforge.", "net.neoforged.fml.", "net.neoforged.api.", "net.minecraftforge.",
            "cpw.mods."
    );

    private static IMixinTransformer transformer;

    private MixinLauncher() {
    }

    /**
     * Configs are read on the first call only: Mixin selects them before the first class it
     * transforms.
     */
    public static synchronized ClassLoader newClassLoader(String... configs) {
        if (transformer == null) {
            System.setProperty("mixin.service", StandaloneMixinService.class.getName());
            MixinBootstrap.init();
            for (String config : configs) {
                Mixins.addConfiguration(config);
            }
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            transformer = ((StandaloneMixinService) MixinService.getService()).createTransformer();
        }
        return new TransformingClassLoader(MixinLauncher.class.getClassLoader());
    }

    private static final class TransformingClassLoader extends ClassLoader {
        static {
            registerAsParallelCapable();
        }

        TransformingClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (CHILD_FIRST.stream().noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }

            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    loaded = define(name);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }

        private Class<?> define(String name) throws ClassNotFoundException {
            try (InputStream input = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (input == null) {
                    throw new ClassNotFoundException(name);
                }
                byte[] bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
