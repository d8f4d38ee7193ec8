/*
 * Serializable record of an error code, a level, a ratio, a string map, a name and a
 * SensorSummary, written and read under tags 0 to 5 in that order.
 */
package com.tencent.turing;

import java.util.HashMap;
import java.util.Map;

public final class ExtraInfo extends BaseStruct {

    public int errorCode = 0;
    public int level = 0;
    public float ratio = 0.0F;
    public Map<String, String> extras = null;
    public String name = "";
    public SensorSummary detail = null;

    public ExtraInfo() {
    }

    /**
     * defaultMap holds one String-to-String entry and defaultDetail holds a new SensorSummary. The
     * reader uses them only to learn which types to decode at tags 3 and 5.
     */
    static Map<String, String> defaultMap;

    static SensorSummary defaultDetail;

    static {
        defaultMap = new HashMap<>();
        String key = "";
        String value = "";
        defaultMap.put(key, value);
    }

    static {
        defaultDetail = new SensorSummary();
    }

    /**
     * The three numbers are always written, while a null map, name or detail leaves its tag out.
     */
    public void writeTo(JceOutputStream out) {
        out.write(this.errorCode, 0);
        out.write(this.level, 1);
        out.write(this.ratio, 2);

        Map<String, String> extras = this.extras;
        if (extras != null) {
            out.write(extras, 3);
        }


        String name = this.name;
        if (name != null) {
            out.write(name, 4);
        }

        SensorSummary detail = this.detail;
        if (detail != null) {
            out.write(detail, 5);
        }


    }

    public void readFrom(JceInputStream in) {
        // Only errorCode at tag 0 is required.
        this.errorCode = in.read(this.errorCode, 0, true);
        this.level = in.read(this.level, 1, false);
        this.ratio = in.read(this.ratio, 2, false);
        this.extras = (Map) in.read(defaultMap, 3, false);
        this.name = in.readString(4, false);
        this.detail = (SensorSummary) in.read(defaultDetail, 5, false);

    }


}
