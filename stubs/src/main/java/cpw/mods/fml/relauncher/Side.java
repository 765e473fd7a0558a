package cpw.mods.fml.relauncher;

/**
 * Stand-in for legacy Forge's sides.
 */
public enum Side {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
