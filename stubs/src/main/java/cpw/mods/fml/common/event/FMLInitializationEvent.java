package cpw.mods.fml.common.event;

import cpw.mods.fml.relauncher.Side;

/**
 * Stand-in for legacy Forge's initialization event, which tells the side being loaded.
 */
public class FMLInitializationEvent {
    private final Side side;

    public FMLInitializationEvent(Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }
}
