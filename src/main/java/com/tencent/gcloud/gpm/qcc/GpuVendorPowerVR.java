/*
 * Classifies PowerVR GPUs from the name tokens after the first. The series is the first key in
 * seriesInOrderList that prefixes a token and also has a seriesMap entry, so list order decides
 * between overlapping prefixes such as "g" and "gx". The model number is the integer after the
 * prefix for the g, gx and ge series, or a whole token for sgx. It then goes through the same
 * threshold walk as the other vendors.
 */
package com.tencent.gcloud.gpm.qcc;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class GpuVendorPowerVR extends AbstractGpuVendorBase {


    GpuVendorPowerVR(String vendor, int level) {
        super(vendor, level);
    }

    @Override
    int checkDeviceClassByGpu(String[] gpus, int[] validLevel, int level) {
        int defaultResult = validLevel[0];
        int tries = 0;
        int maxNum = 1;
        int number = 0;
        SeriesParam param = null;
        String series = "";

        for (int i = 1; i < gpus.length; ++i) {
            String token = gpus[i];
            if (token == null || token.length() == 0) {
                continue;
            }

            if ("".equals(series) && param == null) {
                // series not found, and series param is empty, so we can match series in order

                for (String key : seriesInOrderList) {
                    GPMLogger.d(key + " == " + token);
                    if (token.startsWith(key)) {
                        if (seriesMap.containsKey(key)) {
                            series = key;
                            param = seriesMap.get(key);
                            break;
                        } else {
                            // a series without configuration is skipped, matching goes on in order
                            continue;
                        }
                    }
                }
            }

            if (!"".equals(series) && param != null) {
                // For these series the tail after the prefix must be an integer; series "gx" with
                // token "gx6250" yields 6250. A non-numeric tail moves on to the next token with
                // the series kept.
                if ("gx".equals(series) || "g".equals(series) || "ge".equals(series)) {
                    // to verify string length
                    if (token.length() == series.length()) {
                        GPMLogger.d("token length is equals series");
                        return validLevel[0];
                    }

                    if (isValidInt(token.substring(series.length()))) {
                        // check the tail number after the series
                        number = sValidNumber;
                        break;
                    }
                } else if ("sgx".equals(series)) {
                    // For sgx the number must be a token of its own, as when "sgx" is followed by
                    // a separate "544" token.
                    if (isValidInt(token)) {
                        number = sValidNumber;
                        break;
                    }
                }
            }
        }

        // A matched series other than these four keeps number 0 and is classified with it.
        if (!"".equals(series) && param != null) {
            int[] paramValue = param.getParamValue();
            if (paramValue == null) {
                return validLevel[0];
            }

            defaultResult = validLevel[0];
            tries = 0;

            // Each reached threshold moves the result to the next validLevel entry, and the first
            // missed one returns it. For example, thresholds {0,500,6000} with level 3 and number
            // 544 give validLevel[2].
            while (tries < level) {
                if (number < paramValue[tries]) {
                    return defaultResult;
                }

                if (maxNum >= level) {
                    break;
                }

                defaultResult = validLevel[maxNum];
                ++maxNum;
                ++tries;
            }

            return defaultResult;
        } else {
            // No configured series matched any token, so validLevel[0] is returned.
            return validLevel[0];
        }
    }
}
