// Stand-in for GCloud core's PluginUtils (outside code): loads a plug-in's native library.
package com.tencent.gcloud.plugin;

public class PluginUtils {
    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
