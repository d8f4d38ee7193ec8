/*
 * Decides whether an ad click can open an installed app directly, launches it by deep-link schema
 * or by package name, and returns an integer code that tells the surrounding jump chain what to do
 * next. isApplicable gates the node on a valid schema or an allowed package launch. handle applies
 * an optional delay, starts a system-window checker, launches the app, then maps the launch
 * outcome, the checker result and whether a click was reported to codes 1 to 5. When GlobalSetting
 * names a landing-page router class, launchBySchema opens that router and blocks while a lifecycle
 * listener, which holds the node weakly, re-enters launchBySchema from the router's
 * onActivityCreated and signals routerLatch. Destination URLs for the H5 fallback are published
 * through destUrl and destUrlLatch, either by a worker thread or straight from the ad model, and
 * fallbackToH5 waits on them briefly.
 */
package com.qq.e.comm.plugin.base.ad.clickcomponent.chain.node;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.plugin.base.ad.AdSceneType;
import com.qq.e.comm.plugin.base.ad.callback.JumpOutCallback;
import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;
import com.qq.e.comm.plugin.base.ad.clickcomponent.chain.AbsJumpNode;
import com.qq.e.comm.plugin.base.ad.clickcomponent.checker.ClickJumpChecker;
import com.qq.e.comm.plugin.base.ad.clickcomponent.event.ClickEventBus;
import com.qq.e.comm.plugin.base.ad.clickcomponent.helper.ClickPackageHelper;
import com.qq.e.comm.plugin.base.ad.clickcomponent.helper.SystemWindowHelper;
import com.qq.e.comm.plugin.base.ad.jump.ClickReportTracker;
import com.qq.e.comm.plugin.base.ad.jump.deeplink.DeepLinkService;
import com.qq.e.comm.plugin.config.ConfigCenter;
import com.qq.e.comm.plugin.monitor.report.ReportParam;
import com.qq.e.comm.plugin.monitor.report.ReportService;
import com.qq.e.comm.plugin.stat.StatContext;
import com.qq.e.comm.plugin.stat.StatEvent;
import com.qq.e.comm.plugin.stat.StatTracer;
import com.qq.e.comm.plugin.util.AppInstallUtil;
import com.qq.e.comm.plugin.util.BlackListUtil;
import com.qq.e.comm.plugin.util.ClickUtil;
import com.qq.e.comm.plugin.util.ContractAdUtil;
import com.qq.e.comm.plugin.util.JsonUtil;
import com.qq.e.comm.plugin.util.LaunchUtil;
import com.qq.e.comm.plugin.util.PackageUtil;
import com.qq.e.comm.plugin.util.StatUtil;
import com.qq.e.comm.plugin.util.SystemWindowCallback;
import com.qq.e.comm.plugin.util.SystemWindowChecker;
import com.qq.e.comm.plugin.util.ThreadPoolManager2;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DirectLauncherNode extends AbsJumpNode {

    /**
     * Stored by isApplicable and read by handle and checkSystemWindowAllowed. If handle runs
     * without it, the value is null, the schema branch is skipped and only a package launch is
     * tried.
     */
    private String schemaUrl;
    /**
     * Set at the start of handle and read again by the lifecycle listener when it repeats the
     * launch from inside the router activity.
     */
    private String clickParam;
    private String appPackage;
    /**
     * Count of one, so only the first countDown matters. It is released when a destination URL
     * becomes known, either by the fetch worker on a non-null pair or at once by
     * fetchContractDestUrl. fallbackToH5 waits on it with a timeout.
     */
    private final CountDownLatch destUrlLatch = new CountDownLatch(1);
    /**
     * Written by the fetch worker under the DirectLauncherNode.class lock and read on the calling
     * thread in fallbackToH5.
     */
    private String destUrl;
    /**
     * The listener registered for the latest router launch. It is unregistered either by the next
     * router launch or when the router activity stops.
     */
    private DirectLaunchActivityLifeListener lifeListener;
    /**
     * Created afresh in launchBySchema before each router launch and counted down by the lifecycle
     * listener once the router activity has been created. If that activity never appears, the
     * await in launchBySchema ends after thirdAppJumpTimeout.
     */
    private CountDownLatch routerLatch;
    /**
     * Set from the result of the real launch made inside the router's onActivityCreated. It is
     * reset to false before each router launch, so a wait that times out reads false.
     */
    private boolean routerLaunched = false;

    /**
     * Becomes true only in prepareDestUrl, and only when a destination URL fetcher exists. It
     * selects between the final codes 1 or 5, 3, and the 4-or-2 choice on failure.
     */
    private boolean clickReported = false;
    /**
     * Stamped on the worker thread just before the fetch and read on the calling thread to compute
     * the duration of the no-URL fallback event, hence volatile.
     */
    private volatile long launchStartTime = 0;

    /**
     * Non-null only when checkSystemWindowAllowed passed and start() succeeded. Once it is set,
     * each return path of handle calls getResult on it.
     */
    private SystemWindowChecker systemWindowChecker = null;

    /**
     * Awaited in handle with a timeout of launchAppForMultiLinkDelayTime ms, which pauses the
     * launch of a dual or triple link. Nothing in this class counts it down.
     */
    private CountDownLatch delayLatch = null;

    public DirectLauncherNode(ClickInfo info) {
        super(info);
    }

    /**
     * Returns false when shouldIgnoreDirectLaunch holds. Otherwise it stores the schema and
     * accepts the click if the schema is valid or a package launch is allowed, so the node can
     * apply with an empty schema.
     */
    @Override
    protected boolean isApplicable() {
        if (shouldIgnoreDirectLaunch()) {
            return false;
        }
        schemaUrl = ClickUtil.getSchemaUrl(adInfo, clickInfo.getClickArea(), clickInfo);
        return LaunchUtil.isValidSchema(schemaUrl) || canLaunchAppPackage();
    }

    @Override
    public void process(JumpCallback callback) {
        super.process(callback);
    }

    /**
     * Worked case: app installed, schema launch succeeds, no checker started, single link, no
     * fetcher so clickReported stays false; handle returns 3. With a checker whose result is 3, a
     * fetcher present and an H5-fallback ad, it returns fallbackToH5's 5 or 1 instead.
     */
    @Override
    public int handle(JumpCallback callback) {
        // The cl value is appended to the schema by DeepLinkService.buildSchemaUrl inside
        // launchBySchema.
        clickParam = JsonUtil.getString(adInfo, "cl");
        appPackage = PackageUtil.getAppInfo(adInfo).getPackageName();
        StatEvent statEvent = StatUtil.createStatEvent(clickInfo, true);
        StatContext statContext = new StatContext();
        statContext.setAdInfo(adInfo);
        statContext.setPackageName(appPackage);
        // Only the stat event is tagged here; the reward URL itself is used later in fallbackToH5.
        if (clickInfo != null && !TextUtils.isEmpty(clickInfo.getRewardLandingPageUrl())) {
            // 标记是否为激励落地页点击跳转
            statEvent.put("act_code", 506);
        }
        // A null context fails the check below, so it lands in the final else branch and yields 4
        // or 2 without any launch attempt.
        Context context = (clickInfo != null && clickInfo.getClickHandler() != null) ? clickInfo.getClickHandler().getContext() : null;
        // With the switch on (default 1), an app that is neither installed nor launchable through
        // the schema returns 2 before any checker is started or launch is tried.
        if (ConfigCenter.isEnabled(adData, "enableDirectNodeJudgeAppInstalled", 1, 1) && !AppInstallUtil.isInstalled(context, appPackage)
                && !DeepLinkService.canLaunch(context, appPackage, null, schemaUrl)) {
            GDTLogger.i(tag + " not install jump next");
            return 2;
        }
        // Launching goes ahead only with a context and when ClickJumpChecker does not report the
        // jump as canceled.
        if (context != null && !ClickJumpChecker.isJumpCanceled(clickInfo, context)) {
            // The wait lasts at most the configured delay (default 300 ms); an interrupt or any
            // other throwable is logged and the launch continues.
            if (clickInfo.isDualOrTripleLink() && ConfigCenter.isEnabled(adData, "enableDelayLaunchAppForMultiLink", 1, 1)) {
                try {
                    GDTLogger.i(tag + " dua or tripLink: CountDownLatch 300ms");
                    long delayTime = ConfigCenter.getLong("launchAppForMultiLinkDelayTime", 300L);
                    delayLatch = new CountDownLatch(1);
                    delayLatch.await(delayTime, TimeUnit.MILLISECONDS);
                    GDTLogger.i(tag + "dua and tripLink: CountDownLatch end");
                } catch (Throwable e) {
                    GDTLogger.e(e.getMessage());
                }
            }
            // The checker is started before any launch attempt. A refused or failed start leaves
            // the field null, and the rest of handle skips all checker work.
            if (checkSystemWindowAllowed(context)) {
                systemWindowChecker = startSystemWindowChecker(statEvent, statContext);
            }
            if (!TextUtils.isEmpty(schemaUrl)) {
                ClickReportTracker.trackLaunchStart(clickInfo.getReportData(), clickInfo.getAdModel(), adInfo);
                StatTracer.trackEvent(4002001, 0, statEvent, statContext);
                ClickEventBus.getInstance().post(clickInfo.getClickSource(), 3, adData);
                //use schema launch
                boolean success = launchBySchema(context, appPackage, clickParam, schemaUrl, false);
                if (success) {
                    ClickReportTracker.trackLaunchSuccess(clickInfo.getReportData(), clickInfo.getAdModel(), adInfo);
                    ClickReportTracker.trackOpenSuccess(clickInfo.getReportData(), clickInfo.getAdModel(), adInfo);
                    StatTracer.trackEvent(4002011, 0, statEvent, statContext);
                    GDTLogger.i(tag + " launch success with schema");
                } else {
                    ClickReportTracker.trackLaunchFail(clickInfo.getReportData(), clickInfo.getAdModel(), adInfo);
                    StatTracer.trackEvent(4002012, 0, statEvent, statContext);
                    // The package launch is tried only when it is allowed and a package name
                    // exists, and success then reflects that attempt.
                    if (canLaunchAppPackage() && !TextUtils.isEmpty(appPackage)) {
                        success = launchByAppPackage(clickParam, appPackage, statEvent, statContext, context);
                        GDTLogger.i(tag + " launch fail, but use app package launch success.");
                    }
                }
                if (!success) {
                    GDTLogger.i(tag + " launch fail, use app package fail too.");
                    if (systemWindowChecker != null) {
                        systemWindowChecker.getResult();
                    }
                    // clickReported is still false on this path, because prepareDestUrl has not
                    // run yet, so the choice rests on isC2sFallbackEnabled: 4 when enabled, else
                    // 2.
                    if (clickInfo != null && !clickReported && clickInfo.getAdModel().isC2sFallbackEnabled()) {
                        return 4;
                    } else {
                        return 2;
                    }
                }
            } else if (TextUtils.isEmpty(appPackage) || !launchByAppPackage(clickParam, appPackage, statEvent, statContext, context)) {
                GDTLogger.i(tag + " launch without schema, use app package success.");
                if (systemWindowChecker != null) {
                    systemWindowChecker.getResult();
                }
                if (clickInfo != null && !clickReported && clickInfo.getAdModel().isC2sFallbackEnabled()) {
                    return 4;
                } else {
                    return 2;
                }
            }

            // Only with a running checker and a single link: start obtaining the destination URL,
            // which marks the click reported if a fetcher exists. Then fire the real click once,
            // unless the click was already reported.
            if (systemWindowChecker != null && !clickInfo.isDualOrTripleLink()) {
                prepareDestUrl();
                if (isSystemWindowCheckEnabled()) {
                    clickInfo.getClickHandler().fireRealClickEvent();
                    clickInfo.setRealClickFired(true);
                    GDTLogger.d(tag + "SystemWindowChecker fireRealClickEvent");
                }
            }
            // Stays 0 without a checker, and fallbackToH5 treats anything other than 3 as a plain
            // return of 1.
            int launchResult = 0;
            if (systemWindowChecker != null) {
                launchResult = systemWindowChecker.getResult();
                GDTLogger.i(tag + "SystemWindowChecker launch success，getResult = " + launchResult);
                reportSystemWindowResult(launchResult, statEvent, statContext);
                reportOpenAppResult(launchResult);
            }
            // After a successful launch a dual or triple link always yields 4, whatever the
            // checker or clickReported say.
            if (clickInfo != null && clickInfo.isDualOrTripleLink()) {
                GDTLogger.i(tag + "isDualOrTripleLink , jump to c2s");
                return 4;
            }
            if (clickReported && isFallbackToH5Ad()) {
                GDTLogger.i(tag + " already report click, isDeeplinkFallbackToH5");
                return fallbackToH5(launchResult, statEvent, statContext);
            } else if (clickReported) {
                GDTLogger.i(tag + "already report click, jump out");
                return 1;
            } else {
                GDTLogger.i(tag + " not report click, jump next");
                return 3;
            }
        } else {
            // The context is null here or the jump was canceled.
            if (context != null) {
                // 被用户取消
                GDTLogger.i(tag + "DeepLinkService: user cancel the jump");
            }
            if (systemWindowChecker != null) {
                systemWindowChecker.getResult();
            }
            if (clickInfo != null && !clickReported && clickInfo.getAdModel().isC2sFallbackEnabled()) {
                return 4;
            } else {
                return 2;
            }
        }
    }

    /**
     * Passes a null schema, so launchBySchema skips the canLaunch check and builds the intent from
     * the package alone. Start and success or failure stat events bracket the attempt.
     */
    private boolean launchByAppPackage(String clickParam, String appPackage, StatEvent statEvent, StatContext statContext, Context context) {
        boolean ret;
        StatTracer.trackEvent(4002021, 0, statEvent, statContext);
        ret = launchBySchema(context, appPackage, clickParam, null, false);
        if (!ret) {
            StatTracer.trackEvent(4002023, 0, statEvent, statContext);
        } else {
            StatTracer.trackEvent(4002022, 0, statEvent, statContext);
        }
        return ret;

    }

    /**
     * With a router class configured and jumpToRouter false, the intent opens the router activity
     * and this call blocks until the router's onActivityCreated performs the real launch (with
     * jumpToRouter true) and reports the result through routerLaunched, or until
     * thirdAppJumpTimeout passes. Any thrown error yields false.
     */
    public boolean launchBySchema(Context context, String pkgName, String param, String schemaUrl, boolean jumpToRouter) {
        boolean result = false;
        // A non-empty schema that DeepLinkService reports as not launchable fails at once. Package
        // launches pass null and skip this check.
        if (!StringUtil.isEmpty(schemaUrl) && !DeepLinkService.canLaunch(context, pkgName, null, schemaUrl)) {
            return false;
        }
        String augmentedSchemaUrl = DeepLinkService.buildSchemaUrl(schemaUrl, param, clickInfo.getReportData());
        // An empty augmented URL becomes a null Uri for buildLaunchIntent.
        Uri schemaUri = TextUtils.isEmpty(augmentedSchemaUrl) ? null : Uri.parse(augmentedSchemaUrl);
        try {
            GDTLogger.i(tag + " DeepLinkService.buildLaunchIntent :" + jumpToRouter + " pkgName :" + pkgName);
            Intent schemaIntent = DeepLinkService.buildLaunchIntent(context, pkgName, null, schemaUri, jumpToRouter);
            // A null intent leaves result false without starting anything.
            if (schemaIntent != null) {
                if (!jumpToRouter && GlobalSetting.getLandingPageRouterClass() != null) {
                    // Registered before startActivity so that the router's onActivityCreated is
                    // not missed. A listener left from an earlier launch is unregistered here;
                    // otherwise unregistration happens in onActivityStopped of the router.
                    routerLatch = new CountDownLatch(1);
                    routerLaunched = false;
                    if (lifeListener != null) {
                        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifeListener);
                    }
                    lifeListener = new DirectLaunchActivityLifeListener(new WeakReference<>(this));
                    lifeListener.launchSchemaUrl = schemaUrl;
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifeListener);
                    GDTLogger.i(tag + "jump to router registerActivityLifecycleCallbacks.");
                }
                context.startActivity(schemaIntent);
                if (!jumpToRouter && GlobalSetting.getLandingPageRouterClass() != null) {
                    GDTLogger.i(tag + "jump to router begin wait :" + routerLaunched);
                    // The latch is created before startActivity so that onActivityCreated always
                    // finds it; the wait is bounded in case the router never appears.
                    if (routerLatch == null) {
                        routerLatch = new CountDownLatch(1);
                    }
                    // Bounded by thirdAppJumpTimeout, default 2000 ms. Once the latch opens, the
                    // value read is whatever the router callback stored.
                    routerLatch.await(ConfigCenter.getInt("thirdAppJumpTimeout", 2000), TimeUnit.MILLISECONDS);
                    GDTLogger.i(tag + "jump to router wait end :" + routerLaunched);
                    result = routerLaunched;
                } else {
                    // Outside the router path, success means only that startActivity returned
                    // without throwing.
                    result = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            GDTLogger.report(tag + "ExceptionIn DownClickRunnable.startInstalledAPP", t);
        }
        return result;
    }

    /**
     * Needs both ClickPackageHelper's approval and an ad model that does not disable package
     * launches.
     */
    private boolean canLaunchAppPackage() {
        return ClickPackageHelper.canLaunchByPackage(adInfo) && !clickInfo.getAdModel().isAppPackageLaunchDisabled();
    }

    /**
     * Holds the node through a WeakReference, so a registered listener does not by itself keep the
     * node reachable. It reacts only to activities whose class name equals the configured router
     * class.
     */
    private static class DirectLaunchActivityLifeListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Finishes the router after thirdAppJumpTimeout if it is still alive; onActivityDestroyed
         * cancels it.
         */
        ScheduledFuture forceCloseFuture;
        WeakReference<DirectLauncherNode> nodeRef;
        /**
         * The schema given to the outer launch, reused for the real launch; it is null for package
         * launches.
         */
        String launchSchemaUrl;

        public DirectLaunchActivityLifeListener(WeakReference<DirectLauncherNode> nodeRef) {
            this.nodeRef = nodeRef;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            try {
                GDTLogger.i("onActivityCreated :" + activity.getClass().getName());
                if (GlobalSetting.getLandingPageRouterClass() != null
                        && activity.getClass().getName().equals(GlobalSetting.getLandingPageRouterClass().getName())) {
                    forceCloseFuture = ThreadPoolManager2.getScheduledExecutor().schedule(new ForceCloseRunnable(new WeakReference<>(activity)), ConfigCenter.getInt("thirdAppJumpTimeout", 2000), TimeUnit.MILLISECONDS);
                    DirectLauncherNode node = nodeRef != null ? nodeRef.get() : null;
                    if (node != null) {
                        GDTLogger.i("jump to third app tryLaunch:" + node.schemaUrl);
                        boolean result = node.launchBySchema(node.clickInfo.getClickHandler().getContext(), node.appPackage, node.clickParam, launchSchemaUrl, true);
                        if (!result) {
                            GDTLogger.e("jump to third app failed finish current router.");
                            // A failed real launch finishes the router straight away instead of
                            // leaving it on screen until the force-close.
                            activity.finish();
                        }
                        node.routerLaunched = result;
                        node.routerLatch.countDown();
                    }
                }
            } catch (Throwable t) {
                GDTLogger.e("jump to third app error :", t);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the router stops, the node's current listener is unregistered and the router is
            // finished. Any error is caught and logged.
            try {
                GDTLogger.i("onActivityStopped :" + activity.getClass().getName());
                if (GlobalSetting.getLandingPageRouterClass() != null
                        && activity.getClass().getName().equals(GlobalSetting.getLandingPageRouterClass().getName())) {
                    DirectLauncherNode node = nodeRef != null ? nodeRef.get() : null;
                    if (node != null) {
                        ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(node.lifeListener);
                    }
                    GDTLogger.i("activity.finish :" + activity.getClass().getName());
                    activity.finish();
                }
            } catch (Throwable t) {
                GDTLogger.e("onActivityStopped error :", t);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // cancel(false) stops a pending force-close from firing after the router is gone but
            // does not interrupt one that is already running.
            if (forceCloseFuture != null) {
                GDTLogger.e("activity has finished cancel runnable.");
                forceCloseFuture.cancel(false);
            }
        }
    }

    /**
     * Finishes the activity only if it is still referenced; the weak reference keeps the scheduled
     * task from holding the activity.
     */
    private static class ForceCloseRunnable implements Runnable {
        WeakReference<Activity> activityRef;

        ForceCloseRunnable(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The check on hasReportedClick keeps handle from firing the real click event a second time.
     */
    private boolean isSystemWindowCheckEnabled() {
        return ConfigCenter.isFireClickOnCheckEnabled(adData) && clickInfo != null && clickInfo.getClickHandler() != null && !clickInfo.hasReportedClick();
    }

    /**
     * Gates in order: config switch, then installed or launchable. H5-fallback ads are allowed
     * before the splash and blacklist rules are consulted. Example: a splash-scene ad that is not
     * an H5 fallback, with forbiddenSplashSceneSystemWindowCheck on, returns false; any non-splash
     * scene passes that step.
     */
    private boolean checkSystemWindowAllowed(Context context) {
        if (!ConfigCenter.isSystemWindowCheckerEnabled(adData)) {
            GDTLogger.i(tag + " SystemWindowChecker switch config is not allowed");
            return false;
        }

        boolean installedToUse = AppInstallUtil.isInstalled(context, appPackage)
                || DeepLinkService.canLaunch(context, appPackage, null, schemaUrl);
        if (!installedToUse) {
            GDTLogger.i(tag + " SystemWindowChecker app not installed!");
            return false;
        }

        // 已安装，则判断是否为网页兜底广告，如果是则放行
        if (isFallbackToH5Ad()) {
            GDTLogger.i(tag + " SystemWindowChecker is isDeeplinkFallbackToH5, allowed!");
            return true;
        }

        boolean typeSplashAllowed = clickInfo.getSceneType() != AdSceneType.SPLASH || !ConfigCenter.isEnabled(adData, "forbiddenSplashSceneSystemWindowCheck", 1, 1);
        if (!typeSplashAllowed) {
            GDTLogger.i(tag + " SystemWindowChecker app splash not allowed!");
            return false;
        }

        boolean isHitBlackList = BlackListUtil.isHit(adData, "forbiddenSplashSysWindowChecBlackList");
        if (isHitBlackList) {
            GDTLogger.i(tag + " SystemWindowChecker app splash isHitBlackList not allowed!");
            return false;
        }

        GDTLogger.i(tag + " SystemWindowChecker allowed!");
        return true;
    }

    /**
     * Without a fetcher it returns with clickReported still false. Otherwise the click is marked
     * reported before any URL is known. Bidding clicks and non-contract ads go to the asynchronous
     * fetch; contract ads take the model's redirect URL at once.
     */
    private void prepareDestUrl() {
        if (clickInfo == null || clickInfo.getDestUrlFetcher() == null) {
            return;
        }
        clickReported = true;
        if (ClickUtil.isBiddingClick(clickInfo.getClickSource(), clickInfo.getClickArea())) {
            fetchBiddingDestUrl();
            return;
        }

        if (clickInfo.getAdModel() != null && ContractAdUtil.isContractAd(clickInfo.getAdModel())) {
            fetchContractDestUrl();
        } else {
            fetchBiddingDestUrl();
        }
    }

    /**
     * The fetch runs on a pool thread, while reportC2s runs right away on the calling thread
     * without waiting for it. A null pair or a thrown error leaves destUrlLatch closed, so
     * fallbackToH5 waits for its full threshold.
     */
    private void fetchBiddingDestUrl() {
        if (clickInfo == null || clickInfo.getDestUrlFetcher() == null) {
            GDTLogger.e(tag + " processBiddingAdCGIAndC2SReport invalid params");
            return;
        }
        ThreadPoolManager2.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    launchStartTime = System.currentTimeMillis();
                    Pair urlPair = clickInfo.getDestUrlFetcher().fetchDestUrl(clickInfo);
                    if (urlPair != null) {
                        synchronized (DirectLauncherNode.class) {
                            // Only the second element of the pair is used as the URL.
                            destUrl = (String) urlPair.second;
                        }
                        destUrlLatch.countDown();
                    }
                    GDTLogger.d(String.format(
                            Locale.getDefault(),
                            tag + " processBiddingAdCGIAndC2SReport get dest url:%s",
                            destUrl));
                } catch (Throwable e) {
                    GDTLogger.e(String.format(
                            Locale.getDefault(),
                            tag + " processBiddingAdCGIAndC2SReport get dest url run error:%s",
                            e.getMessage()));
                }
            }
        });
        clickInfo.reportC2s();
    }

    /**
     * Synchronous: the redirect URL is available as soon as this returns, and the latch is
     * released. The C2S report is skipped when the click status equals 3.
     */
    private void fetchContractDestUrl() {
        if (clickInfo == null || clickInfo.getDestUrlFetcher() == null || clickInfo.getAdModel() == null) {
            GDTLogger.e(tag + " processContractAdCGIAndC2SReport invalid params");
            return;
        }

        destUrl = clickInfo.getAdModel().getRedirectUrl();
        GDTLogger.i(String.format(tag + " processContractAdCGIAndC2SReport is splash contract ad with adType:%s", clickInfo.getSceneType()));
        GDTLogger.i(String.format(tag + " processContractAdCGIAndC2SReport splash contract ad rl:%s", destUrl));
        destUrlLatch.countDown();

        if (clickInfo.getClickStatus() != 3) {
            clickInfo.reportC2s();
        }
    }

    /**
     * Only a checker result of 3 can lead to 5; any other result returns 1. A reward landing page
     * URL takes precedence over destUrl. Example: result 3, both URLs empty, and the worker
     * publishes within the threshold (default 200 ms); the await returns, destUrl becomes the
     * landing page, and 5 is returned. If nothing arrives, a duration event is tracked and 1 is
     * returned.
     */
    private int fallbackToH5(int launchResult, StatEvent statEvent, StatContext statContext) {
        int ret = 1;
        if (launchResult == 3) {
            try {
                final String landingPageUrl;
                if (clickInfo != null) {
                    clickInfo.setFallbackToH5(true);
                }
                final String rewardLandingPageUrl = clickInfo != null ? clickInfo.getRewardLandingPageUrl() : "";
                if (TextUtils.isEmpty(destUrl) && TextUtils.isEmpty(rewardLandingPageUrl)) {
                    long waitThreshold = ConfigCenter.getInt(adData, "systemWindowCGIWaitThreshold", 200);
                    String url;
                    // Read under the same lock the fetch worker uses to write destUrl.
                    synchronized (DirectLauncherNode.class) {
                        url = destUrl;
                    }
                    if (TextUtils.isEmpty(url)) {
                        if (!destUrlLatch.await(waitThreshold, TimeUnit.MILLISECONDS)) {
                            GDTLogger.i(tag + " processFallbackToH5 wait dest url timeout");
                        }
                        GDTLogger.d(String.format(tag + " processFallbackToH5 after waiting, the url is:%s", destUrl));
                    }
                }
                if (clickInfo != null && (!TextUtils.isEmpty(destUrl) || !TextUtils.isEmpty(rewardLandingPageUrl))) {
                    // Copies this node's clickReported onto clickInfo together with the chosen
                    // landing page.
                    clickInfo.setClickReported(clickReported);
                    if (!TextUtils.isEmpty(rewardLandingPageUrl)) {
                        GDTLogger.i(tag + " processFallbackToH5 use rewardLandingPageUrl :" + rewardLandingPageUrl);
                        landingPageUrl = rewardLandingPageUrl;
                        clickInfo.setLandingPageUrl(landingPageUrl);
                    } else {
                        GDTLogger.i(tag + " processFallbackToH5 use destUrl :" + destUrl);
                        landingPageUrl = destUrl;
                        clickInfo.setLandingPageUrl(landingPageUrl);
                    }
                    ret = 5;
                } else {
                    statEvent.setDuration(System.currentTimeMillis() - launchStartTime);
                    StatTracer.trackEvent(4002040, 0, statEvent, statContext);
                }
            } catch (Throwable e) {
                GDTLogger.e(tag + " processFallbackToH5 error", e);
            }
        }
        GDTLogger.i(String.format(Locale.getDefault(), tag + " processFallbackToH5 jump next node:%s", ret));
        return ret;
    }

    /**
     * Show and timeout thresholds default to 1500 and 6000 ms. It returns null, after a stat
     * event, when creation gives null or start() returns false.
     */
    private SystemWindowChecker startSystemWindowChecker(StatEvent statEvent, StatContext statContext) {
        int showDelay = ConfigCenter.getInt(adData, "systemWindowShowThreshold", 1500);
        int timeoutDelay = ConfigCenter.getInt(adData, "systemWindowTimeoutThreshold", 6000);
        SystemWindowChecker checker = createSystemWindowChecker(statContext, showDelay, timeoutDelay);
        boolean success = checker != null && checker.start();
        if (!success) {
            StatTracer.trackEvent(4002041, 0, statEvent, statContext);
            GDTLogger.e(tag + " SystemWindowChecker start fail");
            return null;
        }
        GDTLogger.i(tag + " SystemWindowChecker started");
        return checker;
    }

    /**
     * The checker is told up front whether the jump-out reward view is allowed; of the listener
     * callbacks, only onShow does any work.
     */
    private SystemWindowChecker createSystemWindowChecker(final StatContext statContext, int showDelay, int timeoutDelay) {
        return SystemWindowChecker.create(SystemWindowHelper.isJumpOutRewardViewAllowed(clickInfo), clickInfo, showDelay, timeoutDelay,
                new SystemWindowCallback.Listener() {

                    @Override
                    public void onShow() {
                        onSystemWindowShow(statContext);
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Re-reads the allowance at show time, records it in the stat context, then tells the jump-out
     * callback and the click handler.
     */
    private void onSystemWindowShow(StatContext statContext) {
        GDTLogger.i("SystemWindowCheckerV2 onShow");
        boolean isAllowed = SystemWindowHelper.isJumpOutRewardViewAllowed(clickInfo);
        if (statContext != null) {
            statContext.put("allowShowJumpOutRewardView", Boolean.valueOf(isAllowed));
        }
        GDTLogger.i("SystemWindowCheckerV2 notifySystemDialogOnShow :" + isAllowed);
        notifySystemDialogOnShow(isAllowed);
        if (clickInfo.getClickHandler() != null) {
            clickInfo.getClickHandler().notifySystemWindowShow();
        }
    }

    /**
     * Result 4 with a start time of 0 gets its own event. Results 2, 3 and 4 otherwise share a
     * common event, and 3 and 2 also record the time from start to jump-out or jump-next. Any
     * other value is not reported.
     */
    private void reportSystemWindowResult(int result, StatEvent statEvent, StatContext statContext) {
        SystemWindowChecker checker = systemWindowChecker;
        if (checker == null) {
            return;
        }
        if (result == 4 && checker.getStartTime() == 0L) {
            StatTracer.trackEvent(4002042, 0, statEvent, statContext);
        } else if (result == 3 || result == 2 || result == 4) {
            StatTracer.trackEvent(4002037, 0, statEvent, statContext);
            if (result == 3) {
                statEvent.setDuration(checker.getJumpOutTime() - checker.getStartTime());
                StatTracer.trackEvent(4002038, 0, statEvent, statContext);
            } else if (result == 2) {
                statEvent.setDuration(checker.getJumpNextTime() - checker.getStartTime());
                StatTracer.trackEvent(4002039, 0, statEvent, statContext);
            }
        }
    }

    /**
     * The result is always sent to ReportService, while the callback depends on the config switch.
     * The callback's message is also stored on clickInfo.
     */
    private void reportOpenAppResult(int result) {
        GDTLogger.i(tag + " callback[open app] result = " + result);
        ReportService.report(10100L, new ReportParam[]{ReportParam.create("result", String.valueOf(result))});
        if (!ConfigCenter.isEnabled(adData, "enableSystemWindowResultCallback", 1, 1)) {
            return;
        }

        JumpOutCallback callback = clickInfo != null ? clickInfo.getJumpOutCallback() : null;
        if (callback != null) {
            GDTLogger.i(tag + " callback[open app] done");
            JSONObject extraMessage = JsonUtil.newObject();
            JsonUtil.put(extraMessage, "launchAppDialogResult", result);
            clickInfo.setExtraMessage(extraMessage);
            callback.onCallback(extraMessage);
        }
    }

    /**
     * Unlike reportOpenAppResult, the message sent here is not stored on clickInfo.
     */
    private void notifySystemDialogOnShow(boolean isAllowed) {
        GDTLogger.i(tag + " notifySystemDialogOnShow " + isAllowed);
        if (!ConfigCenter.isEnabled(adData, "enableJumpOutRewardShow", 1, 1)) {
            return;
        }

        JumpOutCallback callback = clickInfo != null ? clickInfo.getJumpOutCallback() : null;
        if (callback != null) {
            GDTLogger.i(tag + " callback [SystemDialogOnShow]");
            JSONObject extraMessage = JsonUtil.newObject();
            JsonUtil.put(extraMessage, "launchAppDialogOnShow", isAllowed);
            callback.onCallback(extraMessage);
        }
    }

    /**
     * A null clickInfo or ad model counts as not an H5-fallback ad.
     */
    private boolean isFallbackToH5Ad() {
        if (clickInfo == null || clickInfo.getAdModel() == null) {
            return false;
        }

        boolean ret = clickInfo.getAdModel().isDeeplinkFallbackToH5();
        if (!ret) {
            GDTLogger.d(tag + " SystemWindowChecker is not isDeeplinkFallbackToH5 Ad");
        } else {
            GDTLogger.i(tag + " SystemWindowChecker is isDeeplinkFallbackToH5 Ad");
        }
        return ret;
    }

    /**
     * Skips direct launch when clickInfo asks to ignore it for reward landing pages, or, with the
     * config switch on, for a landing-page countdown on an H5-fallback ad.
     */
    private boolean shouldIgnoreDirectLaunch() {
        if (clickInfo != null && clickInfo.isLandingPageRewardIgnore()) {
            GDTLogger.i(tag + " landingPageRewardIgnore");
            return true;
        }

        if (ConfigCenter.isEnabled(adData, "enableIgnoreDirectLaunchCountdown", 1, 1)
                && clickInfo != null && clickInfo.isLandingPageCountdown() && isFallbackToH5Ad()) {
            GDTLogger.i(tag + "DirectLauncherNode : lp countdown && isDeeplinkFallbackToH5, ignore direct launch");
            return true;
        }
        return false;
    }

}
