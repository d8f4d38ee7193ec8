package com.tencent.turingsmi.sdk;

import java.util.Map;

/**
 * What an upload gives the host: the result code and, for identify uploads, the server's verdict.
 */
public class UploadResult {
    private final int code;
    private final IdentifyResult identifyResult;

    public UploadResult(int code, IdentifyResult identifyResult) {
        this.code = code;
        this.identifyResult = identifyResult;
    }

    public int getCode() {
        return code;
    }

    public IdentifyResult getIdentifyResult() {
        return identifyResult;
    }

    public static class IdentifyResult {
        private final int level;
        private final float ratio;
        private final Map<String, String> extras;

        public IdentifyResult(int level, float ratio, Map<String, String> extras) {
            this.level = level;
            this.ratio = ratio;
            this.extras = extras;
        }

        public int getLevel() {
            return level;
        }

        public float getRatio() {
            return ratio;
        }

        public Map<String, String> getExtras() {
            return extras;
        }
    }
}
