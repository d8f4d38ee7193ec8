package com.tencent.tdm.qimei.util;

public abstract class PathUtil {
    /**
     * Rejects a file name that would leave its directory.
     */
    public static void check(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")) {
            throw new IllegalArgumentException("bad file name: " + name);
        }
    }
}
