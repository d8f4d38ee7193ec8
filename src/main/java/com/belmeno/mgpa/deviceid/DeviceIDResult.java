package com.belmeno.mgpa.deviceid;

/**
 * Outcome of a device-id request, as handed to IDeviceIDGetter.onComplete.
 */
public enum DeviceIDResult {
    SUCCESS,
    /** The maker's id service, provider or class is not on this device. */
    VENDOR_NOT_SUPPORT,
    /** The service answered with no id. */
    OAID_GET_NULL,
    /** Reading the id failed. */
    OAID_GET_EXCEPTION,
    /** bindService refused the id service. */
    OAID_SERVICE_BIND_FAILED,
    /** bindService threw, or the service handed back no usable interface. */
    OAID_SERVICE_BIND_EXCEPTION
}
