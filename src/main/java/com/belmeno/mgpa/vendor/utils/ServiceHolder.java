/*
 * Holds the bound game service and its kind; both start empty, with type NONE, until a bind
 * callback fills them.
 */
package com.belmeno.mgpa.vendor.utils;

public final class ServiceHolder {

    public GameServiceBase service;
    public ServiceType serviceType;

    public ServiceHolder() {
        this.service = null;
        this.serviceType = ServiceType.NONE;
    }
}
