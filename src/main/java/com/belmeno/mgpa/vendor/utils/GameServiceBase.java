package com.belmeno.mgpa.vendor.utils;

/**
 * An OPPO game service (COSA or oiface) as the OPPO bridges use it. Each call answers null, or
 * does nothing, while the service is not connected.
 */
public abstract class GameServiceBase {

    public abstract void updateGameInfo(String data);

    /**
     * The service's answer to a JSON request such as {"unique_id":""}.
     */
    public abstract String querySystemData(String data);

    /**
     * Sets where the service's pushed content goes.
     */
    public abstract void setCallback(ContentCallback callback);

    public abstract String getHardwareData();

    /**
     * The service's version; null when there is no usable service.
     */
    public abstract String getVersion();
}
