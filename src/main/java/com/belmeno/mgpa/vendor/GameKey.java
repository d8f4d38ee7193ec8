package com.belmeno.mgpa.vendor;

/**
 * Keys of the game data sent to the phone's game service. Their numbers are the keys of that data
 * wherever no maker-specific name is mapped (VendorBridgeBase.getKeyName).
 */
public enum GameKey {
    FPS(1),
    FPS_TARGET(2),
    SCENE(3),
    THREAD_TID(4),
    MAIN_VERCODE(5),
    SUB_VERCODE(6),
    HD_MODEL(7),
    MODEL_LEVEL(8),
    ANTIALIASING(9),
    SHADOW(10),
    USERS_COUNT(11),
    SPA_CPU_LEVEL(12),
    SPA_GPU_LEVEL(13),
    SPA_TARGET_FPS(14),
    SCENE_IMPORTANCE(15),
    BROADCAST_TYPE(16),
    NET_LATENCY(17),
    SERVER_IP(18),
    /**
     * Sent once a bridge has connected, asking the service for its strategy list.
     */
    STRATEGY_CHECK(19);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
