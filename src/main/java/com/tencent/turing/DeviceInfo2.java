package com.tencent.turing;

/**
 * Device description sent with the registration request (command 1); the reply carries the
 * device's GUID. The fields are tagged 0 to 46 in declaration order, all optional on read.
 */
public final class DeviceInfo2 extends BaseStruct {
    public String androidId = "";
    public String guid = "";
    public String openId = "";
    public String wifiMac = "";
    public String bluetoothMac = "";
    public int platformId = 0;
    public int osType = 0;
    public int app_id = 0;
    public boolean rooted = false;
    public String pkgName = "";
    public String model = "";
    public int sdkInt = 0;
    public String extraInfo = "";
    public int productId = 0;
    public int channelId = 0;
    public String hardware = "";
    public String cpu = "";
    public int cpuCores = 0;
    public String resolution = "";
    public long romTotalSize = 0;
    public String brand = "";
    public String rom = "";
    public String release = "";
    public String voppVersion = "";
    public int type = 0;
    public String platformParams = "";
    public String manufacturer = "";
    public long ramUsage = 0;
    public int netType = 0;
    public String device = "";
    public String board = "";
    public String productProp = "";
    public String platformProp = "";
    public String chipProp = "";
    public String serialProp = "";
    public String radio = "";
    public String buildProp = "";
    public String kernelProp = "";
    public String securityProp = "";
    public String bootProp = "";
    public String displayProp = "";
    public String infoFileContent = "";
    public boolean emulator = false;
    public int extraFlags = 0;
    public String vendorName = "";
    public String fakeImei = "";
    public String fakeImsi = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.androidId != null) {
            out.write(this.androidId, 0);
        }
        if (this.guid != null) {
            out.write(this.guid, 1);
        }
        if (this.openId != null) {
            out.write(this.openId, 2);
        }
        if (this.wifiMac != null) {
            out.write(this.wifiMac, 3);
        }
        if (this.bluetoothMac != null) {
            out.write(this.bluetoothMac, 4);
        }
        out.write(this.platformId, 5);
        out.write(this.osType, 6);
        out.write(this.app_id, 7);
        out.write(this.rooted, 8);
        if (this.pkgName != null) {
            out.write(this.pkgName, 9);
        }
        if (this.model != null) {
            out.write(this.model, 10);
        }
        out.write(this.sdkInt, 11);
        if (this.extraInfo != null) {
            out.write(this.extraInfo, 12);
        }
        out.write(this.productId, 13);
        out.write(this.channelId, 14);
        if (this.hardware != null) {
            out.write(this.hardware, 15);
        }
        if (this.cpu != null) {
            out.write(this.cpu, 16);
        }
        out.write(this.cpuCores, 17);
        if (this.resolution != null) {
            out.write(this.resolution, 18);
        }
        out.write(this.romTotalSize, 19);
        if (this.brand != null) {
            out.write(this.brand, 20);
        }
        if (this.rom != null) {
            out.write(this.rom, 21);
        }
        if (this.release != null) {
            out.write(this.release, 22);
        }
        if (this.voppVersion != null) {
            out.write(this.voppVersion, 23);
        }
        out.write(this.type, 24);
        if (this.platformParams != null) {
            out.write(this.platformParams, 25);
        }
        if (this.manufacturer != null) {
            out.write(this.manufacturer, 26);
        }
        out.write(this.ramUsage, 27);
        out.write(this.netType, 28);
        if (this.device != null) {
            out.write(this.device, 29);
        }
        if (this.board != null) {
            out.write(this.board, 30);
        }
        if (this.productProp != null) {
            out.write(this.productProp, 31);
        }
        if (this.platformProp != null) {
            out.write(this.platformProp, 32);
        }
        if (this.chipProp != null) {
            out.write(this.chipProp, 33);
        }
        if (this.serialProp != null) {
            out.write(this.serialProp, 34);
        }
        if (this.radio != null) {
            out.write(this.radio, 35);
        }
        if (this.buildProp != null) {
            out.write(this.buildProp, 36);
        }
        if (this.kernelProp != null) {
            out.write(this.kernelProp, 37);
        }
        if (this.securityProp != null) {
            out.write(this.securityProp, 38);
        }
        if (this.bootProp != null) {
            out.write(this.bootProp, 39);
        }
        if (this.displayProp != null) {
            out.write(this.displayProp, 40);
        }
        if (this.infoFileContent != null) {
            out.write(this.infoFileContent, 41);
        }
        out.write(this.emulator, 42);
        out.write(this.extraFlags, 43);
        if (this.vendorName != null) {
            out.write(this.vendorName, 44);
        }
        if (this.fakeImei != null) {
            out.write(this.fakeImei, 45);
        }
        if (this.fakeImsi != null) {
            out.write(this.fakeImsi, 46);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.androidId = in.readString(0, false);
        this.guid = in.readString(1, false);
        this.openId = in.readString(2, false);
        this.wifiMac = in.readString(3, false);
        this.bluetoothMac = in.readString(4, false);
        this.platformId = in.read(this.platformId, 5, false);
        this.osType = in.read(this.osType, 6, false);
        this.app_id = in.read(this.app_id, 7, false);
        this.rooted = in.read(this.rooted, 8, false);
        this.pkgName = in.readString(9, false);
        this.model = in.readString(10, false);
        this.sdkInt = in.read(this.sdkInt, 11, false);
        this.extraInfo = in.readString(12, false);
        this.productId = in.read(this.productId, 13, false);
        this.channelId = in.read(this.channelId, 14, false);
        this.hardware = in.readString(15, false);
        this.cpu = in.readString(16, false);
        this.cpuCores = in.read(this.cpuCores, 17, false);
        this.resolution = in.readString(18, false);
        this.romTotalSize = in.read(this.romTotalSize, 19, false);
        this.brand = in.readString(20, false);
        this.rom = in.readString(21, false);
        this.release = in.readString(22, false);
        this.voppVersion = in.readString(23, false);
        this.type = in.read(this.type, 24, false);
        this.platformParams = in.readString(25, false);
        this.manufacturer = in.readString(26, false);
        this.ramUsage = in.read(this.ramUsage, 27, false);
        this.netType = in.read(this.netType, 28, false);
        this.device = in.readString(29, false);
        this.board = in.readString(30, false);
        this.productProp = in.readString(31, false);
        this.platformProp = in.readString(32, false);
        this.chipProp = in.readString(33, false);
        this.serialProp = in.readString(34, false);
        this.radio = in.readString(35, false);
        this.buildProp = in.readString(36, false);
        this.kernelProp = in.readString(37, false);
        this.securityProp = in.readString(38, false);
        this.bootProp = in.readString(39, false);
        this.displayProp = in.readString(40, false);
        this.infoFileContent = in.readString(41, false);
        this.emulator = in.read(this.emulator, 42, false);
        this.extraFlags = in.read(this.extraFlags, 43, false);
        this.vendorName = in.readString(44, false);
        this.fakeImei = in.readString(45, false);
        this.fakeImsi = in.readString(46, false);
    }
}
