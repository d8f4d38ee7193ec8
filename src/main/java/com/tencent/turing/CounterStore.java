/*
 * Keeps numbered counters as decimal strings and merges '_'-joined counter lines into them. It
 * joins them back into the same ten-field form, under a session id that starts with "cs_" and is
 * created on first use.
 */
package com.tencent.turing;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class CounterStore implements CounterSource {
    private HashMap<Integer, String> counters = new HashMap<Integer, String>();
    private String sessionId = null;

    public void putCounter(int key, String value) {
        if (this.counters != null) {
            this.counters.put(key, value);
        }
    }

    // Joins the ten counter slots with '_', empty slots as empty strings
    public String joinCounters() {
        // An empty store yields null rather than a string of nine separators.
        if (this.counters == null || this.counters.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Only keys 0 to 9 are emitted, always as ten fields: {0:"3", 2:"7"} becomes
        // "3__7_______".
        for (int i = 0; i < 10; i++) {
            String value = this.counters.get(Integer.valueOf(i));
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            if (i != 0) {
                sb.append("_");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public String getSessionId() {
        if (TextUtils.isEmpty(this.sessionId)) {
            // Created once from the current time in milliseconds and reused on later calls.
            this.sessionId = "cs_" + String.valueOf(System.currentTimeMillis());
        }
        return this.sessionId;
    }

    public String getCounter(int key) {
        if (this.counters == null || !this.counters.containsKey(Integer.valueOf(key))) {
            return null;
        }
        return this.counters.get(Integer.valueOf(key));
    }

    // Adds the '_'-separated values of the line onto the counters slot by slot
    public boolean mergeCounters(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        // The -1 limit keeps trailing empty fields, so each field's position stays its slot
        // number.
        String[] ss = line.split("_", -1);
        for (int i = 0; i < ss.length; i++) {
            if (!TextUtils.isEmpty(ss[i])) {
                String existingValue = this.counters.get(Integer.valueOf(i));
                if (TextUtils.isEmpty(existingValue)) {
                    this.counters.put(Integer.valueOf(i), ss[i]);
                } else {
                    // For stored {0:"3"} and the line "2__5", slot 0 becomes "5" and slot 2
                    // becomes "5". A non-numeric field throws NumberFormatException.
                    this.counters.put(Integer.valueOf(i), String.valueOf(Integer.valueOf(existingValue).intValue() + Integer.valueOf(ss[i]).intValue()));
                }
            }
        }
        return true;
    }

    public boolean mergeFromFile(File file, String line) {
        // Only files whose name contains "cs_", the prefix that getSessionId uses, are merged.
        if (TextUtils.isEmpty(line) || file == null || !file.getName().contains("cs_")) {
            return false;
        }
        return mergeCounters(line);
    }
}
