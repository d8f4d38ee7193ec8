/*
 * JCE-tagged record carrying app, device, crash and session details under tags 0 to 23. writeTo
 * writes the tags in ascending order and skips null optional fields, while appId, timestamp,
 * dataBlocks and crashCount are written without null checks. readFrom reads the same tags, marking
 * 0, 3 and 4 as required and the rest as optional. Nested struct and list fields are decoded
 * through static templates created on first read and shared by all instances.
 */
package com.tencent.turing;

import java.util.ArrayList;

public final class CrashReportPacket extends BaseStruct implements Cloneable {
    public String appId = "";
    public String appVersion = "";
    public String channel = "";
    public long timestamp = 0;
    /**
     * Required on read at tag 4 and written even when null.
     */
    public ArrayList<BinaryPacket> dataBlocks = null;
    public String brand = "";
    public String model = "";
    public String osVersion = "";
    public SdkInfoPacket sdkInfo = null;
    public SensorStatsRecord networkInfo = null;
    public DeviceInfoPacket deviceInfo = null;
    public String processTag = "";
    public ArrayList<SessionPacket> sessionEntries = null;
    /**
     * Always written at tag 13 but read as optional.
     */
    public long crashCount = 0;
    public String stackTrace = "";
    public String threadName = "";
    public String processName = "";
    public String errorMessage = "";
    public String type = "";
    public String extraInfo = "";
    public String deviceId = "";
    public ArrayList<AppInfoRecord> sensorRecords = null;
    public String buildId = "";
    public String sdkVersion = "";
    /**
     * Each list template holds one element so the stream knows the element type to decode; none of
     * the templates has locking.
     */
    static ArrayList<BinaryPacket> dataBlockTemplate;
    static SdkInfoPacket sdkInfoTemplate;
    static SensorStatsRecord networkInfoTemplate;
    static DeviceInfoPacket deviceInfoTemplate;
    static ArrayList<SessionPacket> sessionTemplate;
    static ArrayList<AppInfoRecord> sensorTemplate;

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // appId is the required tag 0 and is written without a null check.
        jceOutputStream.write(this.appId, 0);
        String str = this.appVersion;
        if (str != null) {
            jceOutputStream.write(str, 1);
        }
        String str2 = this.channel;
        if (str2 != null) {
            jceOutputStream.write(str2, 2);
        }
        // Primitive fields are always written, so timestamp and crashCount appear in every encoded
        // record.
        jceOutputStream.write(this.timestamp, 3);
        jceOutputStream.write(this.dataBlocks, 4);
        String str3 = this.brand;
        if (str3 != null) {
            jceOutputStream.write(str3, 5);
        }
        String str4 = this.model;
        if (str4 != null) {
            jceOutputStream.write(str4, 6);
        }
        String str5 = this.osVersion;
        if (str5 != null) {
            jceOutputStream.write(str5, 7);
        }
        // Nested structs at tags 8 to 10 are written only when present.
        SdkInfoPacket sdkInfoPacket = this.sdkInfo;
        if (sdkInfoPacket != null) {
            jceOutputStream.write(sdkInfoPacket, 8);
        }
        SensorStatsRecord sensorStatsRecord = this.networkInfo;
        if (sensorStatsRecord != null) {
            jceOutputStream.write(sensorStatsRecord, 9);
        }
        DeviceInfoPacket deviceInfoPacket = this.deviceInfo;
        if (deviceInfoPacket != null) {
            jceOutputStream.write(deviceInfoPacket, 10);
        }
        String str6 = this.processTag;
        if (str6 != null) {
            jceOutputStream.write(str6, 11);
        }
        ArrayList<SessionPacket> arrayList = this.sessionEntries;
        if (arrayList != null) {
            jceOutputStream.write(arrayList, 12);
        }
        jceOutputStream.write(this.crashCount, 13);
        String str7 = this.stackTrace;
        if (str7 != null) {
            jceOutputStream.write(str7, 14);
        }
        String str8 = this.threadName;
        if (str8 != null) {
            jceOutputStream.write(str8, 15);
        }
        String str9 = this.processName;
        if (str9 != null) {
            jceOutputStream.write(str9, 16);
        }
        String str10 = this.errorMessage;
        if (str10 != null) {
            jceOutputStream.write(str10, 17);
        }
        String str11 = this.type;
        if (str11 != null) {
            jceOutputStream.write(str11, 18);
        }
        String str12 = this.extraInfo;
        if (str12 != null) {
            jceOutputStream.write(str12, 19);
        }
        String str13 = this.deviceId;
        if (str13 != null) {
            jceOutputStream.write(str13, 20);
        }
        ArrayList<AppInfoRecord> arrayList2 = this.sensorRecords;
        if (arrayList2 != null) {
            jceOutputStream.write(arrayList2, 21);
        }
        String str14 = this.buildId;
        if (str14 != null) {
            jceOutputStream.write(str14, 22);
        }
        String str15 = this.sdkVersion;
        if (str15 != null) {
            jceOutputStream.write(str15, 23);
        }
    }

    @Override
    public void display(StringBuilder sb, int level) {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Reads follow the same tag order as writeTo, with required flags on tags 0, 3 and 4.
        this.appId = jceInputStream.readString(0, true);
        this.appVersion = jceInputStream.readString(1, false);
        this.channel = jceInputStream.readString(2, false);
        this.timestamp = jceInputStream.read(this.timestamp, 3, true);
        // The template is built once and then reused by every later read on any instance.
        if (dataBlockTemplate == null) {
            dataBlockTemplate = new ArrayList<>();
            BinaryPacket binaryPacket = new BinaryPacket();
            dataBlockTemplate.add(binaryPacket);
        }
        // The stream returns an untyped list; the template makes its elements BinaryPacket.
        this.dataBlocks = (ArrayList) jceInputStream.read((Object) dataBlockTemplate, 4, true);
        this.brand = jceInputStream.readString(5, false);
        this.model = jceInputStream.readString(6, false);
        this.osVersion = jceInputStream.readString(7, false);
        if (sdkInfoTemplate == null) {
            sdkInfoTemplate = new SdkInfoPacket();
        }
        // Each nested-struct template is created once, then passed so the stream can decode tags 8
        // to 10.
        this.sdkInfo = (SdkInfoPacket) jceInputStream.read(sdkInfoTemplate, 8, false);
        if (networkInfoTemplate == null) {
            networkInfoTemplate = new SensorStatsRecord();
        }
        this.networkInfo = (SensorStatsRecord) jceInputStream.read(networkInfoTemplate, 9, false);
        if (deviceInfoTemplate == null) {
            deviceInfoTemplate = new DeviceInfoPacket();
        }
        this.deviceInfo = (DeviceInfoPacket) jceInputStream.read(deviceInfoTemplate, 10, false);
        this.processTag = jceInputStream.readString(11, false);
        if (sessionTemplate == null) {
            sessionTemplate = new ArrayList<>();
            SessionPacket sessionPacket = new SessionPacket();
            sessionTemplate.add(sessionPacket);
        }
        this.sessionEntries = (ArrayList) jceInputStream.read((Object) sessionTemplate, 12, false);
        // The current crashCount is passed as the value to use for tag 13.
        this.crashCount = jceInputStream.read(this.crashCount, 13, false);
        this.stackTrace = jceInputStream.readString(14, false);
        this.threadName = jceInputStream.readString(15, false);
        this.processName = jceInputStream.readString(16, false);
        this.errorMessage = jceInputStream.readString(17, false);
        this.type = jceInputStream.readString(18, false);
        this.extraInfo = jceInputStream.readString(19, false);
        this.deviceId = jceInputStream.readString(20, false);
        if (sensorTemplate == null) {
            sensorTemplate = new ArrayList<>();
            AppInfoRecord appInfoRecord = new AppInfoRecord();
            sensorTemplate.add(appInfoRecord);
        }
        this.sensorRecords = (ArrayList) jceInputStream.read((Object) sensorTemplate, 21, false);
        this.buildId = jceInputStream.readString(22, false);
        this.sdkVersion = jceInputStream.readString(23, false);
    }
}
