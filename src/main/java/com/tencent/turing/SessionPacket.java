/*
 * JCE struct with four optional strings at tags 0 to 3; writeTo skips any null field and readFrom
 * reads every tag as optional, so each field may be absent in either direction.
 */
package com.tencent.turing;

public final class SessionPacket extends BaseStruct {
    public String sessionId = "";
    public String sessionToken = "";
    public String userId = "";
    public String appVersion = "";

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Null fields are left out of the output.
        String str = this.sessionId;
        if (str != null) {
            jceOutputStream.write(str, 0);
        }
        String str2 = this.sessionToken;
        if (str2 != null) {
            jceOutputStream.write(str2, 1);
        }
        String str3 = this.userId;
        if (str3 != null) {
            jceOutputStream.write(str3, 2);
        }
        String str4 = this.appVersion;
        if (str4 != null) {
            jceOutputStream.write(str4, 3);
        }
    }

    @Override
    public void display(StringBuilder sb, int level) {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.sessionId = jceInputStream.readString(0, false);
        this.sessionToken = jceInputStream.readString(1, false);
        this.userId = jceInputStream.readString(2, false);
        this.appVersion = jceInputStream.readString(3, false);
    }
}
