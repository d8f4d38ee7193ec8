// Stand-in for the ad SDK's Mosaic engine settings, outside code: no script engine runs here, so the debug
// switches have nothing to change.
package com.tencent.ams.mosaic;

public final class MosaicConfig {
    private static final MosaicConfig INSTANCE = new MosaicConfig();

    private MosaicConfig() {
    }

    public static MosaicConfig getInstance() {
        return INSTANCE;
    }

    public void setDebugJs(boolean debugJs) {
    }

    public void setDebugTemplate(boolean debugTemplate) {
    }

    /** The host's image loader for the engine's views. */
    public interface ImageLoader {
    }
}
