package com.tencent.qimei.runtime;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The config the SDK holds at run time: raw strings by config id. An id with no entry reads as
 * its item's default.
 */
public abstract class ConfigValues {
    public static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
}
