/*
 * Describes one report as a JCE structure: a session id and type, then optional timing, tracks,
 * device and app strings, counters, a sensor summary, a byte payload and a property map. readFrom
 * and writeTo use the same tag for each field, so a written report can be read back field by
 * field. Static defaults, built once in the class initializer, act as templates for the
 * collection, struct and byte-array reads. No field uses tag 13.
 */
package com.tencent.turing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TrackReport extends BaseStruct {
    /**
     * Template list holding one BatchMessage, passed to the tag 3 read.
     */
    static ArrayList<BatchMessage> defaultTracks;
    static int defaultCountA = 0;
    static int defaultCountB = 0;
    static ArrayList<StringPair> defaultEntries = null;
    static SensorSummary defaultSummary = null;
    static Map<String, String> defaultProperties = null;
    /**
     * Template for the tag 24 byte-array read, initialized to a single zero byte.
     */
    static byte[] emptyBytes = null;
    public String sessionId = "";
    public int type = 0;
    public long startTime = 0;
    public ArrayList<BatchMessage> tracks = null;
    public long duration = 0;
    public int frameCount = 0;
    public int flags = 0;
    public int status = 0;
    public String label = "";
    public int version = 0;
    public String deviceModel = "";
    public String osVersion = "";
    public ArrayList<StringPair> entries = null;
    public int quality = 0;
    public String appVersion = "";
    public String packageName = "";
    public String channel = "";
    public String sdkVersion = "";
    public int errorCode = 0;
    public String message = "";
    public int level = 0;
    public SensorSummary summary = null;
    public String regionCode = "";
    public byte[] payload = null;
    public String extra = "";
    public Map<String, String> properties = null;

    static {
        // Each template gets one element, so the reads for tags 3, 12 and 26 have an element type
        // to build from.
        ArrayList<BatchMessage> arrayList = new ArrayList<>();
        defaultTracks = arrayList;
        arrayList.add(new BatchMessage());
        defaultEntries = new ArrayList<>();
        defaultEntries.add(new StringPair());
        defaultSummary = new SensorSummary();
        byte[] bArr = new byte[1];
        emptyBytes = bArr;
        bArr[0] = 0;
        HashMap hashMap = new HashMap();
        defaultProperties = hashMap;
        hashMap.put("", "");
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Only sessionId and type are read with required set to true; every later tag passes
        // false.
        this.sessionId = jceInputStream.readString(0, true);
        this.type = jceInputStream.read(this.type, 1, true);
        // Primitive reads pass the current field value, which for a fresh instance is the default
        // from its declaration.
        this.startTime = jceInputStream.read(this.startTime, 2, false);
        this.tracks = (ArrayList) jceInputStream.read((Object) defaultTracks, 3, false);
        this.duration = jceInputStream.read(this.duration, 4, false);
        this.frameCount = jceInputStream.read(this.frameCount, 5, false);
        this.flags = jceInputStream.read(this.flags, 6, false);
        this.status = jceInputStream.read(this.status, 7, false);
        this.label = jceInputStream.readString(8, false);
        this.version = jceInputStream.read(this.version, 9, false);
        this.deviceModel = jceInputStream.readString(10, false);
        this.osVersion = jceInputStream.readString(11, false);
        this.entries = (ArrayList) jceInputStream.read((Object) defaultEntries, 12, false);
        // Reading goes from tag 12 straight to 14, mirroring writeTo.
        this.quality = jceInputStream.read(this.quality, 14, false);
        this.appVersion = jceInputStream.readString(15, false);
        this.packageName = jceInputStream.readString(16, false);
        this.channel = jceInputStream.readString(17, false);
        this.sdkVersion = jceInputStream.readString(18, false);
        this.errorCode = jceInputStream.read(this.errorCode, 19, false);
        this.message = jceInputStream.readString(20, false);
        this.level = jceInputStream.read(this.level, 21, false);
        // defaultSummary is one shared SensorSummary instance handed to read as its template for
        // tag 22.
        this.summary = (SensorSummary) jceInputStream.read(defaultSummary, 22, false);
        this.regionCode = jceInputStream.readString(23, false);
        this.payload = jceInputStream.read(emptyBytes, 24, false);
        this.extra = jceInputStream.readString(25, false);
        this.properties = (Map) jceInputStream.read((Object) defaultProperties, 26, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Tags are written in ascending order, the same order readFrom consumes them.
        jceOutputStream.write(this.sessionId, 0);
        jceOutputStream.write(this.type, 1);
        // Primitive fields are always written, even when zero; only the reference fields below get
        // a null check.
        jceOutputStream.write(this.startTime, 2);
        ArrayList<BatchMessage> arrayList = this.tracks;
        // A null tracks list writes nothing for tag 3, which readFrom accepts because that tag is
        // optional.
        if (arrayList != null) {
            jceOutputStream.write(arrayList, 3);
        }
        jceOutputStream.write(this.duration, 4);
        jceOutputStream.write(this.frameCount, 5);
        jceOutputStream.write(this.flags, 6);
        jceOutputStream.write(this.status, 7);
        String str = this.label;
        if (str != null) {
            jceOutputStream.write(str, 8);
        }
        jceOutputStream.write(this.version, 9);
        String str2 = this.deviceModel;
        if (str2 != null) {
            jceOutputStream.write(str2, 10);
        }
        String str3 = this.osVersion;
        if (str3 != null) {
            jceOutputStream.write(str3, 11);
        }
        ArrayList<StringPair> arrayList2 = this.entries;
        if (arrayList2 != null) {
            jceOutputStream.write(arrayList2, 12);
        }
        // quality goes at tag 14, matching readFrom.
        jceOutputStream.write(this.quality, 14);
        String str4 = this.appVersion;
        if (str4 != null) {
            jceOutputStream.write(str4, 15);
        }
        String str5 = this.packageName;
        if (str5 != null) {
            jceOutputStream.write(str5, 16);
        }
        String str6 = this.channel;
        if (str6 != null) {
            jceOutputStream.write(str6, 17);
        }
        String str7 = this.sdkVersion;
        if (str7 != null) {
            jceOutputStream.write(str7, 18);
        }
        jceOutputStream.write(this.errorCode, 19);
        String str8 = this.message;
        if (str8 != null) {
            jceOutputStream.write(str8, 20);
        }
        jceOutputStream.write(this.level, 21);
        // The summary is written as a nested structure at tag 22 only when present.
        SensorSummary sensorSummary = this.summary;
        if (sensorSummary != null) {
            jceOutputStream.write(sensorSummary, 22);
        }
        String str9 = this.regionCode;
        if (str9 != null) {
            jceOutputStream.write(str9, 23);
        }
        byte[] bArr = this.payload;
        if (bArr != null) {
            jceOutputStream.write(bArr, 24);
        }
        String str10 = this.extra;
        if (str10 != null) {
            jceOutputStream.write(str10, 25);
        }
        // properties is the last tag, 26, and is skipped when null.
        Map<String, String> map = this.properties;
        if (map != null) {
            jceOutputStream.write(map, 26);
        }
    }
}
