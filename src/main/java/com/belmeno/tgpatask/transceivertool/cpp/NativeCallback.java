package com.belmeno.tgpatask.transceivertool.cpp;

/**
 * Handed to the native continuous ping; the native side calls back on it.
 */
public interface NativeCallback {
}
