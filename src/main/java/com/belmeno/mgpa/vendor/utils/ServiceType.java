package com.belmeno.mgpa.vendor.utils;

/**
 * Which game service a ServiceHolder currently has bound.
 */
public enum ServiceType {
    // No service bound
    NONE,
    // Oiface service
    OIFACESERVICE,
    // Cosa service
    COSASERVICE
}
