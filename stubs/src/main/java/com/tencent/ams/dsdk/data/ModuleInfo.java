// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: a script bundle's id and version.
package com.tencent.ams.dsdk.data;

public class ModuleInfo {
    private final String mId;
    private final String mVersion;

    public ModuleInfo(String id, String version) {
        mId = id;
        mVersion = version;
    }

    public String getId() {
        return mId;
    }

    public String getVersion() {
        return mVersion;
    }
}
