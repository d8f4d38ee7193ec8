package com.belmeno.mgpa.deviceid;

/**
 * Receives a getter's single result: the id with SUCCESS, null with every other result.
 */
public interface IDeviceIDGetter {
    void onComplete(DeviceIDResult result, String oaid);
}
