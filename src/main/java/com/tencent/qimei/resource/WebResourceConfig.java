/*
 * Holds the page URL as a shared static; FingerprintWebView fills it when empty.
 */
package com.tencent.qimei.resource;

public abstract class WebResourceConfig {
    public static String url;
}
