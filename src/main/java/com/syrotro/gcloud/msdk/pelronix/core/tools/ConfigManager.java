package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Sectioned reader of assets/MSDKConfig.ini: "[Section]" lines open a section, "KEY = value" lines
 * fill it ("#" starts a comment). Keys before any section header belong to the section "".
 * A missing section or key reads as "".
 */
public class ConfigManager {
    private static final String INI_FILE = "MSDKConfig.ini";
    private static volatile ConfigManager instance;

    private final HashMap<String, HashMap<String, String>> sections = new HashMap<>();

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    private ConfigManager(Context context) {
        String section = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(INI_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                line = (comment >= 0 ? line.substring(0, comment) : line).trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    HashMap<String, String> values = sections.get(section);
                    if (values == null) {
                        values = new HashMap<>();
                        sections.put(section, values);
                    }
                    String key = line.substring(0, eq).trim();
                    if (!values.containsKey(key)) {
                        values.put(key, line.substring(eq + 1).trim());
                    }
                }
            }
        } catch (Exception e) {
            MSDKLog.e("", "read " + INI_FILE + " error : " + e.getMessage());
        }
    }

    public String readProperties(String section, String key) {
        HashMap<String, String> values = sections.get(section == null ? "" : section);
        String value = values == null ? null : values.get(key);
        return value == null ? "" : value;
    }
}
