package com.belmeno.mgpa.toolkit.util;

/**
 * Values the game hands to TGPA, kept in the "tgpa" preferences: the player's open id under
 * "TGPAOID", and the session's debug switch.
 */
public class AppDataUtil {
    private static volatile boolean sDebugMode = false;

    public static String getOpenId() {
        return SharedPrefUtil.get("TGPAOID", "");
    }

    /** The engine the game runs on, as reported with every event. */
    public static String getSdkTag() {
        return EngineUtil.getGameEngineType().getSdkTag();
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    /** An emulator build: the generic fingerprints and hardware names that emulators use. */
    public static boolean isSimulator() {
        String fingerprint = String.valueOf(android.os.Build.FINGERPRINT);
        String hardware = String.valueOf(android.os.Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
