/*
 * Holds the platform tag, upper-cased once when the class initializes.
 */
package com.belmeno.mgpa.bgdownload.core;

/**
 * 上报公用常量池
 */
public class TgpaConstants {
    public static final String PLATFORM_TAG = "tgpa".toUpperCase();

}
