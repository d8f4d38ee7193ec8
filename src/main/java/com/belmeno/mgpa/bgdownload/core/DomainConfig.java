package com.belmeno.mgpa.bgdownload.core;

/**
 * The cloud domain built into the SDK. This build names none, so the domain the game stores in the
 * "tgpa" preferences (key "domain") is used.
 */
public class DomainConfig {
    private static final String DOMAIN = "";

    public static String getDomain() {
        return DOMAIN;
    }
}
