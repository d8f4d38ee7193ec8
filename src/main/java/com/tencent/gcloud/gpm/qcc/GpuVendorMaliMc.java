/*
 * Classifies Mali GPUs whose name carries both a g-number token such as "g76" and an mc-number
 * token such as "mc4". The g token must equal a seriesMap key exactly to choose the thresholds,
 * and the digits of the mc token are the number compared against them. When any piece is missing
 * it returns -10040, which its own log message treats as the signal to fall back to the plain Mali
 * check.
 */
package com.tencent.gcloud.gpm.qcc;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Iterator;
import java.util.Map;

public class GpuVendorMaliMc extends AbstractGpuVendorBase {

    GpuVendorMaliMc(String vendor, int level) {
        super(vendor, level);
    }

    @Override
    int checkDeviceClassByGpu(String[] gpus, int[] validLevel, int level) {

        // An empty seriesMap gives -10040 at once, before any token is read.
        if (seriesMap.isEmpty()) {
            return -10040;
        }

        int defaultResult = validLevel[0];
        int number = -1;
        SeriesParam gLevelParam = null;
        String gGPULevelStr = "";
        String gMCLevelStr = "";

        // Unlike the other vendors, scanning starts at index 0. Only the first token of each kind
        // is kept, and a token counts only when everything after its "g" or "mc" prefix is digits:
        // "g76" and "mc4" qualify, while "g76a" and a bare "mc" do not.
        for (int i = 0; i < gpus.length; ++i) {
            String token = gpus[i];
            if (token == null || token.length() == 0) {
                continue;
            }

            boolean gOrMC = true;

            if (gGPULevelStr.isEmpty() && token.startsWith("g") && token.length() > 1) {
                gOrMC = true;

                for (int c = 1; c < token.length(); ++c) {
                    if (!Character.isDigit(token.charAt(c))) {
                        gOrMC = false;
                        break;
                    }
                }

                if (gOrMC) {
                    gGPULevelStr = token;
                }

            } else if (gMCLevelStr.isEmpty() && token.startsWith("mc")) {
                if (token.length() > 2) {
                    gOrMC = true;

                    for (int c = 2; c < token.length(); ++c) {
                        if (!Character.isDigit(token.charAt(c))) {
                            gOrMC = false;
                            break;
                        }
                    }

                    if (gOrMC) {
                        gMCLevelStr = token;
                    }
                }

            } 

        }

        GPMLogger.d("GPU Mali MC check " + gGPULevelStr + " " + gMCLevelStr);

        // if name not include any valid info, return error number
        if (gGPULevelStr.isEmpty() || gMCLevelStr.isEmpty()) {
            return -10040;
        }

        // get gpu level
        Iterator<Map.Entry<String, SeriesParam>> iter = seriesMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, SeriesParam> entry = iter.next();
            String key = entry.getKey();
            // Exact match, not the prefix match of the plain Mali check, so "g76" matches only the
            // key "g76".
            if (gGPULevelStr.equals(key)) {
                gLevelParam = entry.getValue();
                break;
            }
        }

        // An unconfigured g series also returns -10040 rather than a level.
        if (gLevelParam == null) {
            GPMLogger.d("GPU Mali MC Check: can not match gpu vendor, return to use Mali check");
            return -10040;
        } 
            
        int start = 0;
        int end = 0;
        
        // check MC level
        boolean find = false;
        // Since the token begins with "mc", its digits start at index 2 or later; for example,
        // "mc12" gives start 2 and end 3, so start 0 can safely mean no digit seen yet.
        for (int cha = 0; cha < gMCLevelStr.length(); cha++) {
            if (Character.isDigit(gMCLevelStr.charAt(cha))) {
                if (start == 0) {
                    start = cha;
                    end = start;
                }
                else {
                    end = cha;
                }
                
                find = true;
            } else {
                if (start != 0) {
                    find = false;
                    break;
                }
            }
        }
        
        
        if (end >= gMCLevelStr.length()) {
            end = gMCLevelStr.length() - 1;
        }
        
        if (end == 0) {
            return -10040;
        }

        // check the mc level
        String endChar = null;
        if (end >= start && end < gMCLevelStr.length()) {
            endChar = gMCLevelStr.substring(start, end + 1);
            if (endChar != null && endChar.length() != 0 && isValidInt(endChar)) {
                number = sValidNumber;
                find = true;
            } else {
                find = false;
            }
        } else {
            find = false;
        }

        // number stays -1 until a digit run parses, so this rejects any mc token that did not
        // yield an integer.
        if (find == false || number == -1) {
            return -10040;
        }

        defaultResult = validLevel[0];
        int k = 0;
        int maxNum = 1;
        int[] paramValue = gLevelParam.getParamValue();
        // A matched series without threshold values returns validLevel[0], not -10040.
        if (paramValue == null) {
            return validLevel[0];
        }
        
        defaultResult = validLevel[0];
        // Same promotion rule as the other vendors, with the mc count as the number. For example,
        // thresholds {1,4,8} with level 3 and "mc6" pass 1 and 4 and return validLevel[2] at 8.
        // "mc10" passes all three, breaks when maxNum reaches 3, and also returns validLevel[2].
        for (k = 0 ; k < level; ++k) {
            if (number < paramValue[k]) {
                return defaultResult;
            }

            if (maxNum >= level) {
                break;
            }

            defaultResult = validLevel[maxNum];
            ++maxNum;
        }
        
        return defaultResult;
    }

}
