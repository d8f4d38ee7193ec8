package com.tencent.turingfd.sdk.ams.util;

/**
 * The key NetworkUtils takes while it builds the network signature.
 */
public final class NetworkConstants {
    public static int value;
}
