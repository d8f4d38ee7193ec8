/*
 * Stateless static helpers used across the downloader: one-line file diagnostics, URL host
 * rewriting and path resolution, http/https prefix checks, MD5 hex hashing, content-type and
 * number parsing, string maps to and from a JSON array, and file-name cleaning. The methods share
 * no state and are independent of each other. Those that parse catch their exceptions and fall
 * back to null, -1 or the input instead of throwing.
 */
package com.tencent.tkd.downloader.utils;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadUtils {

    /**
     * 为一个文件生成多个描述，一次调用，一个行，便于查看
     */
    public static StringBuilder describeFile(File f) {
        // Builds a line such as "p:/sdcard/a.apk,ex:true,len:1024,rw:true,r:true,free:5000000".
        // Each probe sits in its own try, so a failing probe writes its exception message in place
        // of the value and the rest still run.
        StringBuilder buff = new StringBuilder();
        if (f == null) {
            return buff.append("IS_NULL");
        }
        boolean exists = false;
        buff.append("p:").append(f.getAbsoluteFile()).append(",");
        try {
            buff.append("ex:");
            exists = f.exists();
            buff.append(exists);
        } catch (Exception ex) {
            buff.append(ex.getMessage());
        }
        buff.append(",");
        try {
            buff.append("len:");
            long length = f.length();
            buff.append(length);
        } catch (Exception ex) {
            buff.append(ex.getMessage());
        }
        buff.append(",");
        try {
            buff.append("rw:");
            boolean canWrite = f.canWrite();
            buff.append(canWrite);
        } catch (Exception ex) {
            buff.append(ex.getMessage());
        }
        buff.append(",");
        try {
            buff.append("r:");
            boolean canRead = f.canRead();
            buff.append(canRead);
        } catch (Exception ex) {
            buff.append(ex.getMessage());
        }
        // StatFs.getAvailableBytes needs API 18, and it is queried only when the file was seen to
        // exist; exists stays false if the exists probe threw.
        if (Build.VERSION.SDK_INT >= 18 && exists) {
            try {
                StatFs statFs = new StatFs(f.getAbsolutePath());
                buff.append(",free:");
                buff.append(statFs.getAvailableBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
                buff.append(",free:").append(ex.getMessage());
            }
        }
        return buff;
    }

    public static String replaceHost(String originUrl, String host) {
        String replaced = null;
        try {
            URI uri = new URI(originUrl);
            URI oldUri = new URI(uri.getScheme(), uri.getUserInfo(), host, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
            replaced = oldUri.toURL().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return replaced;
    }

    public static boolean isHttpUrl(String url) {
        return (url != null) && (url.length() > 6)
                && url.substring(0, 7).equalsIgnoreCase("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return (url != null) && (url.length() > 7)
                && url.substring(0, 8).equalsIgnoreCase("https://");
    }

    public static String md5(String source) {
        if (null == source) {
            return null;
        }

        try {
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] bytes = source.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] messageDigest = digest.digest();

            if (messageDigest != null && messageDigest.length > 0) {
                StringBuilder hexString = new StringBuilder(2 * messageDigest.length);

                for (int i = 0; i < messageDigest.length; i++) {
                    // Pads bytes below 0x10 with a leading zero so every byte yields two hex
                    // digits (0x0a becomes "0a"), giving a 32-character lowercase result.
                    if ((messageDigest[i] & 0xff) < 0x10) {
                        hexString.append("0");
                    }
                    hexString.append(Long.toString(messageDigest[i] & 0xff, 16));
                }

                return hexString.toString();
            }
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    public static boolean isSameString(String s1, String s2) {
        // Null and "" count as equal, so ("", null) is true, while ("a", null) is false.
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return true;
        }

        return s1 != null && s1.equals(s2);
    }

    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static String extractMimeType(String fullContentType) {
        String mime = null;

        if (!TextUtils.isEmpty(fullContentType)) {
            // Takes the first ';'-separated part that contains '/', trimmed. "text/html;
            // charset=utf-8" gives "text/html"; a value with no '/' at all, such as
            // "charset=utf-8", gives null.
            fullContentType = fullContentType.trim();
            if (fullContentType.contains(";")) {
                String[] parts = fullContentType.split(";");
                for (String part : parts) {
                    if (part.trim().contains("/")) {
                        mime = part.trim();
                        break;
                    }
                }
            } else if (fullContentType.contains("/")) {
                mime = fullContentType;
            }
        }

        return mime;
    }

    public static String resolveUrl(String originUrl, String relative) {
        if (relative == null) {
            return relative;
        }

        // Only paths starting with '/' are resolved; anything else, including absolute URLs, is
        // returned unchanged, as it is when parsing fails.
        if (relative.startsWith("/")) {
            try {
                URI originUri = new URI(originUrl);

                URI relativeUri = new URI("https://test.com" + relative);

                URI tempUri = new URI(originUri.getScheme(), originUri.getUserInfo(), originUri.getHost(),
                        originUri.getPort(), relativeUri.getPath(), relativeUri.getQuery(), relativeUri.getFragment());

                return tempUri.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return relative;
    }

    public static long parseLongOrDefault(String longStr) {
        // -1 stands for empty or unparsable input, which cannot be told apart from a literal "-1".
        if (TextUtils.isEmpty(longStr)) {
            return -1L;
        }

        long result = -1;
        try {
            result = Long.parseLong(longStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * a simple implementation without more error checking and security concern.
     */
    public static String mapToJson(Map<String, String> value) {
        // Null and empty maps give "" rather than "[]", and jsonToMap turns "" back into null
        // rather than into an empty map.
        if (value == null || value.isEmpty()) {
            return "";
        }

        JSONArray array = new JSONArray();
        Set<Map.Entry<String, String>> entrySet = value.entrySet();
        JSONObject jsonObject;
        try {
            // Each entry becomes {"k":key,"v":value}, so {a=1} gives [{"k":"a","v":"1"}], in the
            // map's iteration order.
            for (Map.Entry<String, String> entry : entrySet) {
                jsonObject = new JSONObject();

                jsonObject.put("k", entry.getKey());
                jsonObject.put("v", entry.getValue());

                array.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    /**
     * a simple implementation without more error checking and security concern.
     */
    public static Map<String, String> jsonToMap(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        Map<String, String> map = null;
        try {
            JSONArray array = new JSONArray(jsonStr);

            int len = array.length();
            map = new HashMap<String, String>();
            JSONObject jsonObject;
            String k;
            String v;
            for (int i = 0; i < len; i++) {
                // getJSONObject throws if an element is not an object, which turns the whole
                // result into null. optString yields "" for a missing field, so an entry without
                // "k" is skipped and a missing "v" becomes "".
                jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    k = jsonObject.optString("k");
                    v = jsonObject.optString("v");

                    // Empty keys are dropped, and a repeated key keeps the value of its last
                    // occurrence.
                    if (!TextUtils.isEmpty(k)) {
                        // ignore empty key
                        map.put(k, v);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return map;
    }

    /**
     * filter invalid characters in the file name
     */
    public static String sanitizeFileName(String fileName) {
        // Truncation runs first on the raw name, so the 80-character limit is checked before any
        // characters are replaced.
        fileName = truncateFileName(fileName);

        if (TextUtils.isEmpty(fileName))
            return fileName;
        // replace / \ * : | " ' < > { } ? % , with spaces
        String regex = "[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|,]";
        // Each matched character becomes one space, so "a/b:c.txt" becomes "a b c.txt" and the
        // length stays the same.
        fileName = fileName.replaceAll(regex, " ");

        // check relative paths in file name
        if (fileName.contains("../")) {
            fileName = fileName.replaceAll("\\.\\./", "");
        }

        return fileName;
    }

    /**
     * truncate the file name while it is too long.
     */
    private static String truncateFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // Names longer than 80 characters are cut; an extension after a dot at an index above
            // 0 is kept whole.
            int maxLength = 80;
            boolean shouldTrunc = fileName.length() > maxLength;
            if (shouldTrunc) {
                int extensionIdx = fileName.lastIndexOf('.');
                if (extensionIdx > 0) {
                    String extensionName = fileName.substring(extensionIdx + 1);

                    int mainNameMaxLen = maxLength - 1;

                    // The part before the dot is capped at 79 characters. A 100-character name
                    // with its dot at index 95 becomes 79 characters + "." + its 4-character
                    // extension, 84 in all, because the extension is never shortened.
                    if (extensionIdx > mainNameMaxLen) {
                        extensionIdx = mainNameMaxLen;
                    }
                    String mainName = fileName.substring(0, extensionIdx);
                    fileName = mainName + "." + extensionName;
                } else {
                    // With no dot, or with a dot only at index 0, the name is simply cut to its
                    // first 79 characters.
                    fileName = fileName.substring(0, maxLength - 1);
                }
            }
        }

        return fileName;
    }

    public static String getHost2(String url) {
        String host = null;
        // Returns null for empty or malformed URLs; java.net.URL also treats an unknown protocol
        // as malformed.
        if (!TextUtils.isEmpty(url)) {
            try {
                URL u = new URL(url);
                host = u.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return host;
    }
}
