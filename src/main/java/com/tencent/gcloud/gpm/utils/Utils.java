package com.tencent.gcloud.gpm.utils;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Cuts the string to 32 characters, or pads it on the right with '0' up to 32.
     */
    public static String alignString2Len32(String str) {
        if (str == null) {
            str = "";
        }
        if (str.length() >= 32) {
            return str.substring(0, 32);
        }
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < 32) {
            sb.append('0');
        }
        return sb.toString();
    }
}
