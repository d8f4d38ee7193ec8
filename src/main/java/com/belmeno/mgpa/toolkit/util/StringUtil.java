package com.belmeno.mgpa.toolkit.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Empty, blank or the text "null". */
    public static boolean isNullChar(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /** True when the text parses as a JSON object or array. */
    public static boolean isJSONValid(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(str);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    /** The text as a quoted JSON string literal, with its specials escaped. */
    public static String quoteJsonString(String str) {
        return JSONObject.quote(str);
    }
}
