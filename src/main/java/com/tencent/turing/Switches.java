/*
 * Keeps a process-wide static flag, true by default, that setEnabled overwrites.
 */
package com.tencent.turing;

public class Switches {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Switches.enabled = enabled;
    }
}
