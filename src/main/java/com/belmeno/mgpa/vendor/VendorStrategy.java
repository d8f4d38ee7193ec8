package com.belmeno.mgpa.vendor;

/**
 * Strategies a phone's game service can run for the game, by the ids of its strategy list.
 */
public enum VendorStrategy {
    NOT_FOUND(-1),
    THERMAL_CONTROL(1),
    FREQUENCY_BOOST(2),
    FRAME_INTERPOLATION(3),
    SUPER_RESOLUTION(4),
    DUAL_WIFI(5),
    PRE_DOWNLOAD(6);

    private final int id;

    VendorStrategy(int id) {
        this.id = id;
    }

    /**
     * The strategy of one list item such as "3" or " 3"; NOT_FOUND for any other item.
     */
    public static VendorStrategy getStrategy(String item) {
        try {
            int id = Integer.parseInt(item.trim());
            for (VendorStrategy strategy : values()) {
                if (strategy.id == id) {
                    return strategy;
                }
            }
        } catch (NumberFormatException e) {
            // not an id
        }
        return NOT_FOUND;
    }
}
