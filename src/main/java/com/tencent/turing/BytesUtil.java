/*
 * Decodes bytes to a String with the platform default charset, and returns null for null input.
 */
package com.tencent.turing;

public class BytesUtil {

    /**
     * bytes数组转String，使用系统默认字符集
     * @param bytes bytes数组
     * @return 返回String，如果源数组为null，则返回null
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes);
    }

}
