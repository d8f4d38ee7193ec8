package com.belmeno.mgpa.vendor.utils;

/**
 * Receives what a game service pushes, as its JSON text.
 */
public interface ContentCallback {
    void onContent(String content);
}
