/*
 * Carries two acceleration readings, start, end and elapsed milliseconds, and an optional string
 * map, serialized as JCE tags 0 to 5 in the same order by readFrom and writeTo.
 */
package com.tencent.turing;

import java.util.HashMap;
import java.util.Map;

public final class SensorStatsRecord extends BaseStruct {
    /**
     * Shared template map, built lazily on the first readFrom and reused by every later instance.
     */
    static Map<String, String> defaultExtras;
    public float accelX = 0.0f;
    public float accelY = 0.0f;
    public long startMs = 0;
    public long endMs = 0;
    public long elapsedMs = 0;
    public Map<String, String> extras = null;

    @Override
    public void display(StringBuilder builder, int indent) {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.accelX = jceInputStream.read(this.accelX, 0, true);
        this.accelY = jceInputStream.read(this.accelY, 1, true);
        this.startMs = jceInputStream.read(this.startMs, 2, true);
        this.endMs = jceInputStream.read(this.endMs, 3, true);
        this.elapsedMs = jceInputStream.read(this.elapsedMs, 4, true);
        if (defaultExtras == null) {
            HashMap hashMap = new HashMap();
            defaultExtras = hashMap;
            // The single empty-string entry gives the tag 5 read a String-to-String map to model
            // on.
            hashMap.put("", "");
        }
        this.extras = (Map) jceInputStream.read((Object) defaultExtras, 5, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.accelX, 0);
        jceOutputStream.write(this.accelY, 1);
        jceOutputStream.write(this.startMs, 2);
        jceOutputStream.write(this.endMs, 3);
        jceOutputStream.write(this.elapsedMs, 4);
        Map<String, String> map = this.extras;
        // Tag 5 is left out when extras is null, matching its optional read.
        if (map != null) {
            jceOutputStream.write(map, 5);
        }
    }
}
