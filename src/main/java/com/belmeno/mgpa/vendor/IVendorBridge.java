package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * One link of the chain of phone-maker game-service bridges. A bridge checks its service, reports
 * through its callback, and hands the check on to its successor.
 */
public interface IVendorBridge {

    void checkVendorServer();

    void checkSuccessor();

    IVendorBridge getSuccessor();

    void setSuccessor(IVendorBridge successor);

    VendorErrCode isAvailable();

    VendorBridgeType getBridgeType();

    String getSystemData(VendorKey key, String param);

    void updateGameInfo(HashMap<Integer, String> dataList);

    void updateGameInfo(int key, String value);

    void updateGameInfo(String data);

    boolean isSSPAvailable();

    void updateGameInfoToSSP(HashMap<Integer, String> dataList);

    void updateGameInfoToSSP(int key, String value);

    String getSSPHardwareData();

    /**
     * The host's logger, used in place of android.util.Log once set.
     */
    interface LogTool {
        boolean isDebugMode();

        void debug(String msg);

        void error(String msg);

        void print(String msg);
    }

    /**
     * The host's device information, used in place of android.os.Build once set.
     */
    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
