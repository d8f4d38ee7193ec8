/*
 * Names and defaults for the event-reporting component: its worker thread name, stored keys for
 * creation time and open id, and the names and keys of the init, connectivity and list events. It
 * also holds three groups of configuration keys. FeatureConfig pairs each switch key with a true
 * default, and its key strings are the same ones GemCCStrategy passes to getBool. LoginConfig
 * holds login, pay and domain switches, six numbered domain and port keys, the probe channel
 * choice and a report interval. GameConfig holds per-metric switches, sampling periods, probe
 * settings, frame-rate thresholds and error-field keys.
 */
package com.tencent.gcloud.gpm.constants;

public class GemConstant {
    public static final String WORK_THREAD_NAME = "gem-work";

    public static final String APP_CREATE_TIME_SEC_KEY = "create_time";
    /**
     * Default of -1 paired with the create_time key, which is the same string as
     * INIT_EVENT_APP_CREATE_TIME_SEC_KEY below.
     */
    public static final int APP_CREATE_TIME_SEC_DEFAULT_VALUE = -1;

    public static final String OPEN_ID_KEY = "openid";
    public static final String OPEN_ID_DEFAULT_VALUE = "UNKNOWN";

    public static final String LOGIN_EVENT_CATEGORY = "login";

    public static final String INIT_EVENT_NAME = "gsdk_init";
    public static final String INIT_EVENT_APP_CREATE_TIME_SEC_KEY = "create_time";
    public static final String INIT_EVENT_DEBUG_KEY = "debug";

    public static final String CUSTOM_EVENT_NETWORK_NAME_KEY = "xg";
    public static final String CUSTOM_EVENT_LOCAL_DNS_SERVERS_KEY = "ldns";

    public static final String CONNECTIVIT_TEST_EVENT_NAME = "gsdk_report_con";
    public static final String CONNECTIVIT_TEST_EVENT_KEY_PREFIX = "d";

    public static final String LIST_EVENT_NAME = "gsdk_report_eventList";
    public static final String LIST_EVENT_LIST_NAME_KEY = "listname";

    public static interface FeatureConfig {
        public static final String GEM_SWITCH_NAME = "gem";
        public static final boolean GEM_SWITCH_DEFAULT_VALUE = true;

        public static final String GEM_GAME_COLLECT_SWITCH_NAME = "gem_start";
        public static final boolean GEM_GAME_COLLECT_SWITCH_DEFAULT_VALUE = true;

        public static final String GEM_INIT_SWITCH_NAME = "gem_init";
        public static final boolean GEM_INIT_SWITCH_DEFAULT_VALUE = true;

        public static final String GEM_CUS_REPORT_EVENT_SWITCH_NAME = "gem_report_event";
        public static final boolean GEM_CUS_REPORT_EVENT_SWITCH_DEFAULT_VALUE = true;

        public static final String GEM_LOGIN_RECORD_SWITCH_NAME = "gem_set_event";
        public static final boolean GEM_LOGIN_RECORD_SWITCH_DEFAULT_VALUE = true;

        public static final String GEM_DETECT_IN_TIMEOUT_SWITCH_NAME = "gem_detect_in_timeout";
        public static final boolean GEM_DETECT_IN_TIMEOUT_SWITCH_DEFAULT_VALUE = true;
    }

    public static interface LoginConfig {
        public static final String LOGIN_SWITCH_NAME = "login";
        public static final boolean LOGIN_SWITCH_DEFAULT_VALUE = true;

        public static final String PAY_SWITCH_NAME = "pay";
        public static final boolean PAY_SWITCH_DEFAULT_VALUE = true;

        public static final String DOMAIN_SWITCH_NAME = "domain";
        public static final boolean DOMAIN_SWITCH_DEFAULT_VALUE = false;

        public static final String DOMAIN_1_NAME = "domain1";
        public static final String DOMAIN_2_NAME = "domain2";
        public static final String DOMAIN_3_NAME = "domain3";
        public static final String DOMAIN_4_NAME = "domain4";
        public static final String DOMAIN_5_NAME = "domain5";
        public static final String DOMAIN_6_NAME = "domain6";
        public static final String DOMAIN_DEFAULT_VALUE = "0.0.0.0";

        public static final String PORT_1_NAME = "port1";
        public static final String PORT_2_NAME = "port2";
        public static final String PORT_3_NAME = "port3";
        public static final String PORT_4_NAME = "port4";
        public static final String PORT_5_NAME = "port5";
        public static final String PORT_6_NAME = "port6";
        public static final int PORT_DEFAULT_VALUE = 0;


        public static final String START_DETECT_CHANNEL_NAME = "up_protocol";
        /**
         * Values for the up_protocol key; the default is DetectChannel.NONE, whose string is
         * "down", not "none".
         */
        public static interface DetectChannel {
            public static final String NONE = "down";
            public static final String TCP = "tcp";
            public static final String UDP = "udp";
        }
        public static final String START_DETECT_CHANNEL_DEFAULT_VALUE = DetectChannel.NONE;

        public static final String CALL_REPORT_INTERVAL_SEC_NAME = "mode_freq";
        public static final int CALL_REPORT_INTERVAL_SEC_DEFAULT_VALUE = 60;

        /**
         * The TCP and UDP target lists default to empty strings. Their keys "tcp" and "udp" are
         * the same strings as DetectChannel.TCP and DetectChannel.UDP.
         */
        public static final String TCP_DETECT_TARGETS_NAME = "tcp";
        public static final String TCP_DETECT_TARGETS_DEFAULT_VALUE = "";

        public static final String UDP_DETECT_TARGETS_NAME = "udp";
        public static final String UDP_DETECT_TARGETS_DEFAULT_VALUE = "";
    }

    public static interface GameConfig {
        public static final String GEM_CLOUD_ERROR_CODE = "errno";
        public static final String GEM_CLOUD_ERROR_MSG = "errmsg";
        /**
         * Error-field keys errno and errmsg, with default code 1 and default message
         * "useDefaultValue".
         */
        public static final int CLOUD_DEFAULT_ERROR_CODE = 1;
        public static final String CLOUD_DEFAULT_ERROR_MSG = "useDefaultValue";

        public static final String CPU_GPU_SWITCH_NAME = "cpu";
        /**
         * These metric switches are ints, not booleans. cpu, wifi, netflow, mem, fps and battery
         * default to 1, while ping below defaults to 0.
         */
        public static final int CPU_GPU_SWITCH_DEFAULT_VALUE = 1;

        public static final String WIFI_SWITCH_NAME = "wifi";
        public static final int WIFI_SWITCH_DEFAULT_VALUE = 1;

        public static final String TRAFFIC_SWITCH_NAME = "netflow";
        public static final int TRAFFIC_SWITCH_DEFAULT_VALUE = 1;

        public static final String MEM_SWITCH_NAME = "mem";
        public static final int MEM_SWITCH_DEFAULT_VALUE = 1;

        public static final String FPS_SWITCH_NAME = "fps";
        public static final int FPS_SWITCH_DEFAULT_VALUE = 1;

        public static final String BATTERY_SWITCH_NAME = "battery";
        public static final int BATTERY_SWITCH_DEFAULT_VALUE = 1;


        public static final String CPU_GPU_MEM_PERIOD_NAME = "cpu_cycle";
        /**
         * The cpu, signal and fps sampling periods all default to 5000, while the probe period
         * below defaults to 2000.
         */
        public static final int CPU_GPU_MEM_PERIOD_DEFAULT_VALUE = 5000;

        public static final String SIGNAL_PERIOD_NAME = "signal_cycle";
        public static final int SIGNAL_PERIOD_DEFAULT_VALUE = 5000;

        public static final String FPS_PERIOD_NAME = "fps_cycle";
        public static final int FPS_PERIOD_DEFAULT_VALUE = 5000;

        public static final String UDP_SPEED_TEST_SWITCH_NAME = "ping";
        public static final int UDP_SPEED_TEST_SWITCH_DEFAULT_VALUE = 0;

        public static final String UDP_SPEED_TEST_PERIOD_NAME = "frequency";
        public static final int UDP_SPEED_TEST_PERIOD_DEFAULT_VALUE = 2000;

        public static final String UDP_SPEED_TEST_IP_NAME = "sip";
        public static final String UDP_SPEED_TEST_IP_DEFAULT_VALUE = "";

        public static final String UDP_SPEED_TEST_PORT_NAME = "sport";
        /**
         * Probe target defaults are an empty address, port 17000 and a high-delay threshold of
         * 200.
         */
        public static final int UDP_SPEED_TEST_PORT_DEFAULT_VALUE = 17000;

        public static final String UDP_SPEED_TEST_HIGH_DELAY_NAME = "pcntx00";
        public static final int UDP_SPEED_TEST_HIGH_DELAY_DEFAULT_VALUE = 200;

        public static final String FPS_HIGH_THRESHOLD_NAME = "lfps3";
        /**
         * Frame-rate thresholds rise with the key suffix: lfps1 is 5, lfps2 is 8 and lfps3 is 15,
         * which matches the LOW, MID and HIGH names.
         */
        public static final int FPS_HIGH_THRESHOLD_DEFAULT_VALUE = 15;

        public static final String FPS_LOW_THRESHOLD_NAME = "lfps1";
        public static final int FPS_LOW_THRESHOLD_DEFAULT_VALUE = 5;

        public static final String FPS_MID_THRESHOLD_NAME = "lfps2";
        public static final int FPS_MID_THRESHOLD_DEFAULT_VALUE = 8;

        public static final String CUS_JITTER_THRESHOLD_NAME = "fcntx0";
        public static final int CUS_JITTER_THRESHOLD_DEFAULT_VALUE = 20;

        /**
         * SPEED_LIST has no paired default, unlike most entries in this group.
         */
        public static final String SPEED_LIST = "speedlist";
    }
}
