package com.tencent.ams.dynamicwidget

/**
 * The host's settings for the dynamic widgets: where template requests go, the user and device ids they carry,
 * the config getters the cards' scripts read, and the view options.
 */
object DWConfig {

    /**
     * Template requests go to the test host while this is set, whatever the custom host.
     */
    var isReqTestEnv = false

    /**
     * Stack size for the XJ page engine; null leaves the engine's default.
     */
    var xjPageEngineStackSize: Int? = null

    var enableLandingPageCheckBundleVersion = false

    private var reqHost: String? = null
    private var wxOpenId: String? = null
    private var qqOpenId: String? = null
    private var imei: String? = null
    private var destroyDelay = 1000L
    private var landingPageUseXJBundle = false
    private var darkMode = false
    private var outConfigGetter: OutConfigGetter? = null
    private var appConfigGetter: AppConfigGetter? = null

    fun getReqHost(): String? = reqHost

    fun setReqHost(host: String?) {
        reqHost = host
    }

    fun getWxOpenId(): String? = wxOpenId

    fun getQqOpenId(): String? = qqOpenId

    fun getImei(): String? = imei

    fun setUserInfo(wxOpenId: String?, qqOpenId: String?, imei: String?) {
        this.wxOpenId = wxOpenId
        this.qqOpenId = qqOpenId
        this.imei = imei
    }

    /**
     * How long, in ms, a new view waits for the previous engine to be destroyed.
     */
    fun getDestroyDelay(): Long = destroyDelay

    fun setDestroyDelay(delayMs: Long) {
        destroyDelay = delayMs
    }

    fun isLandingPageUseXJBundle(): Boolean = landingPageUseXJBundle

    fun setLandingPageUseXJBundle(useXJBundle: Boolean) {
        landingPageUseXJBundle = useXJBundle
    }

    fun isDarkMode(): Boolean = darkMode

    fun setDarkMode(isDarkMode: Boolean) {
        darkMode = isDarkMode
    }

    fun getOutConfigGetter(): OutConfigGetter? = outConfigGetter

    fun setOutConfigGetter(getter: OutConfigGetter?) {
        outConfigGetter = getter
    }

    fun getAppConfigGetter(): AppConfigGetter? = appConfigGetter

    fun setAppConfigGetter(getter: AppConfigGetter?) {
        appConfigGetter = getter
    }

    /**
     * Answers a script's getConfig: the value at path, or null for the script's default.
     */
    interface OutConfigGetter {
        fun getConfig(path: String, returnType: Int, defaultValue: Any?): Any?
    }

    /**
     * Answers a script's getAppConfig: a value per key, or null when there is none.
     */
    interface AppConfigGetter {
        fun getConfig(keys: Array<String>): Map<String, Any?>?
    }
}
