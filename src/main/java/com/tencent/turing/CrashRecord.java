/*
 * Pairs serialized crash payload bytes with the crash file paths they were built from.
 */
package com.tencent.turing;

import java.util.ArrayList;

public class CrashRecord {
    public ArrayList<String> fileNames;
    public byte[] data;
}
