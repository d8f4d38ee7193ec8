package com.belmeno.mgpa.vendor.utils;

/**
 * Names of vivo's data keys (VivoKeyTable), as its service writes them.
 */
public final class VivoKeyNames {
    private static final String[] NAMES = {
            "", "support", "temperature", "thermal_level", "scene_support", "uuid", "super_resolution", "frame_interpolation"
    };

    private VivoKeyNames() {
    }

    /**
     * "" for an id with no key.
     */
    public static String getKeyName(int id) {
        return id > 0 && id < NAMES.length ? NAMES[id] : "";
    }
}
