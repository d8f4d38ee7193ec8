package com.tencent.turing;

import android.content.Context;
import android.os.Build;
import java.util.ArrayList;

/**
 * Turns a caught exception into a CrashReportPacket and packs batches of packets for upload.
 */
public class CrashStore {
    /** Crash files are kept in this many slots, one per crash location. */
    static final int CRASH_SLOTS = 10;

    public static class CrashDetails {
        String location;
        String threadName;
        String processName;
        String tag;

        public static CrashDetails build() {
            return new CrashDetails();
        }

        public CrashDetails setLocation(String location) {
            this.location = location;
            return this;
        }

        public CrashDetails setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public CrashDetails setProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public CrashDetails setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    public static class UploadHeader {
        String packageName;
        String buildInfo;
        String versionName;
        String versionCode;

        public static UploadHeader build() {
            return new UploadHeader();
        }

        public UploadHeader setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public UploadHeader setBuildInfo(String buildInfo) {
            this.buildInfo = buildInfo;
            return this;
        }

        public UploadHeader setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public UploadHeader setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }
    }

    /**
     * "class.method:line" of the innermost frame in a class under the prefix, else of the
     * innermost frame; null when there is no stack.
     */
    public String getCrashLocation(Throwable ex, String prefix) {
        if (ex == null) {
            return null;
        }
        StackTraceElement[] stack = ex.getStackTrace();
        if (stack == null || stack.length == 0) {
            return null;
        }
        StackTraceElement found = stack[0];
        for (StackTraceElement element : stack) {
            if (element.getClassName().startsWith(prefix)) {
                found = element;
                break;
            }
        }
        return found.getClassName() + "." + found.getMethodName() + ":" + found.getLineNumber();
    }

    /** The slot of a crash location, or -1 for none. */
    public int getCrashIndex(String location) {
        if (location == null || location.isEmpty()) {
            return -1;
        }
        return (location.hashCode() & 0x7fffffff) % CRASH_SLOTS;
    }

    public CrashReportPacket buildPacket(Context context, Throwable ex, CrashDetails details) {
        CrashReportPacket packet = new CrashReportPacket();
        packet.appId = AppInfoUtil.nullToEmpty(AppInfoUtil.getPackageName(context));
        packet.appVersion = AppInfoUtil.nullToEmpty(AppInfoUtil.getVersionName(context));
        packet.timestamp = System.currentTimeMillis();
        String stack = LogUtil.stringify(ex);
        BinaryPacket block = new BinaryPacket();
        block.message = ex.getClass().getName();
        block.data = stack.getBytes();
        packet.dataBlocks = new ArrayList<>();
        packet.dataBlocks.add(block);
        packet.brand = AppInfoUtil.nullToEmpty(Build.BRAND);
        packet.model = AppInfoUtil.nullToEmpty(Build.MODEL);
        packet.osVersion = AppInfoUtil.nullToEmpty(Build.VERSION.RELEASE);
        packet.sdkInfo = new SdkInfoPacket();
        packet.sdkInfo.name = "com.tencent.turingsmi";
        packet.sdkInfo.version = "1.0.8";
        packet.processTag = AppInfoUtil.nullToEmpty(details.location);
        packet.crashCount = 1;
        packet.stackTrace = stack;
        packet.threadName = AppInfoUtil.nullToEmpty(details.threadName);
        packet.processName = AppInfoUtil.nullToEmpty(details.processName);
        packet.errorMessage = AppInfoUtil.nullToEmpty(ex.getMessage());
        packet.type = ex.getClass().getName();
        packet.extraInfo = AppInfoUtil.nullToEmpty(details.tag);
        return packet;
    }

    /** The packets as one encoded list at tag 0. */
    public byte[] serializePackets(ArrayList<CrashReportPacket> packets) {
        JceOutputStream out = new JceOutputStream();
        out.write(packets, 0);
        return out.toByteArray();
    }

    /** The header's fields at tags 0 to 3 and the packets at tag 4. */
    public byte[] wrapPayload(UploadHeader header, byte[] packets) {
        JceOutputStream out = new JceOutputStream();
        out.write(AppInfoUtil.nullToEmpty(header.packageName), 0);
        out.write(AppInfoUtil.nullToEmpty(header.buildInfo), 1);
        out.write(AppInfoUtil.nullToEmpty(header.versionName), 2);
        out.write(AppInfoUtil.nullToEmpty(header.versionCode), 3);
        out.write(packets, 4);
        return out.toByteArray();
    }
}
