package com.belmeno.tgpatask.transceivertool.constant;

/**
 * Default hosts and file names. The hosts are only defaults: init() and setTaskConfig() replace
 * them with the game's own values.
 */
public class ConfigConsts {
    /** Control host for cloud_ctrl, probe_server and the local task endpoints. */
    public static final String CLOUD_URL = "localhost";
    /** Host answering enq/getip over IPv6. */
    public static final String V6IP_DOMAIN = "localhost";
    /** Domain whose random sub-names reveal the local resolver to the control host. */
    public static final String LDNS_DOMAIN = "ldns.localhost";
    /** Domain suffix that cos-put upload hosts must end with. */
    public static final String QCLOUD_URL = "localhost";
    /** QoS session records, relative to the external files directory. */
    public static final String QOSLOCALFILE = "TGPA/.tgpaqos";
}
