/*
 * Report header struct with ten fields numbered 0 to 9 in declaration order, read from a
 * JceInputStream and written to a JceOutputStream.
 */
package com.tencent.turing;

public final class ReportInfo extends BaseStruct {
    
    public int sdkVersion;
    public int dataType;
    public String deviceId;
    public String appId;
    public String uin;
    public int scene;
    public int platform;
    public long timestamp;
    public int reserved;
    public String note;
    
    /**
     * Defaults are sdkVersion 2, empty strings and zero numbers; readFrom starts from these
     * values.
     */
    public ReportInfo() {
        this.sdkVersion = 2;
        this.dataType = 0;
        this.deviceId = "";
        this.appId = "";
        this.uin = "";
        this.scene = 0;
        this.platform = 0;
        this.timestamp = 0L;
        this.reserved = 0;
        this.note = "";
    }
    
    @Override
    public void readFrom(final JceInputStream jceInputStream) {
        // Tags 0 and 1 are read with the flag true and every later tag with false. Numeric reads
        // pass the field's current value into the call.
        this.sdkVersion = jceInputStream.read(this.sdkVersion, 0, true);
        this.dataType = jceInputStream.read(this.dataType, 1, true);
        this.deviceId = jceInputStream.readString(2, false);
        this.appId = jceInputStream.readString(3, false);
        this.uin = jceInputStream.readString(4, false);
        this.scene = jceInputStream.read(this.scene, 5, false);
        this.platform = jceInputStream.read(this.platform, 6, false);
        this.timestamp = jceInputStream.read(this.timestamp, 7, false);
        this.reserved = jceInputStream.read(this.reserved, 8, false);
        this.note = jceInputStream.readString(9, false);
    }
    
    @Override
    public BaseStruct newInit() {
        // Returns a fresh instance holding the constructor defaults.
        return new ReportInfo();
    }
    
    @Override
    public void writeTo(final JceOutputStream jceOutputStream) {
        // Tags 0 and 1 are always written. String tags are skipped when null and numeric tags when
        // zero, so a zero scene, platform, timestamp or reserved value is not written at all.
        jceOutputStream.write(this.sdkVersion, 0);
        jceOutputStream.write(this.dataType, 1);
        if (this.deviceId != null) {
            jceOutputStream.write(this.deviceId, 2);
        }
        if (this.appId != null) {
            jceOutputStream.write(this.appId, 3);
        }
        if (this.uin != null) {
            jceOutputStream.write(this.uin, 4);
        }
        if (this.scene != 0) {
            jceOutputStream.write(this.scene, 5);
        }
        if (this.platform != 0) {
            jceOutputStream.write(this.platform, 6);
        }
        if (this.timestamp != 0L) {
            jceOutputStream.write(this.timestamp, 7);
        }
        if (this.reserved != 0) {
            jceOutputStream.write(this.reserved, 8);
        }
        if (this.note != null) {
            jceOutputStream.write(this.note, 9);
        }
    }
}
