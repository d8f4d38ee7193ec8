/*
 * Samples app and device health on a background thread about once a second and passes each reading
 * to native code through GPMNativeHelper. The constructor reads tick intervals and feature
 * switches from the cloud strategy. start() launches the loop only when PSS, battery or traffic
 * sampling is on. The loop blocks until markLevel() is called, and blocks again while the app is
 * backgrounded or the level is paused. foreground(), markLevelContinue() and markLevel() release
 * those waits, and frame rates from local settlement collect in a shared static list that
 * getFpsList() drains.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.receiver.BatteryMgr;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class Routine implements Runnable, ActivityStatusChangedInterface {

    private volatile boolean mInPause = false;
    private volatile int maxPSS;
    private Semaphore mFbSem;
    private boolean mEnabledBatterySaveMode = false;
    private boolean mEnableLocalSettle = false;
    /**
     * Shared by every instance and by the static getFpsList(); each access takes a lock on the
     * list itself.
     */
    private static List<Float> mFpsList = new ArrayList<>();
    /**
     * Frame count and wall-clock time from the previous tick, used to turn the native frame
     * counter into a rate; zero means there is no previous sample yet.
     */
    private static int mPreFrames = 0;
    private static long mPretimestamp = 0;
    private boolean mEnableBatteryEnergy = false;
    /**
     * Stays -1 if the package lookup fails, and then no per-app traffic is reported.
     */
    private int mUid = -1;
    private volatile boolean mEnableEglPss = false;
    private Semaphore mLevelMarkSem;
    private Semaphore mLevelPauseSem;
    private String manu = "";
    private ThermalStatusMgr mThermalStatusMgr = null;

    /**
     * Each interval is counted in loop ticks of about one second; zero turns that metric off.
     */
    private int mPssIntervals;
    private int mBatterIntervals;
    private int mNetTrafficIntervals;
    private int mOomMemFactorIntervals;
    private int mFreshRateIntervals;

    /**
     * These flags, together with mInPause, are written by lifecycle callers and polled by the
     * sampling thread, so they are volatile.
     */
    private volatile boolean mIsLevelEnabled;
    private volatile boolean mIsBackgroud;
    private Context mContext;

    public Routine(Context context, APMCCStrategy apmCCStrategy, String manufacturer) {

        mPssIntervals = apmCCStrategy.getPssIntervals();
        mBatterIntervals = apmCCStrategy.getBatteryIntervals();
        mNetTrafficIntervals = apmCCStrategy.getNetTrafficIntervals();
        mOomMemFactorIntervals = apmCCStrategy.getOomMemFactorIntervals();
        mFreshRateIntervals = apmCCStrategy.getFreshRateIntervals();
        mEnableEglPss = apmCCStrategy.isFeatureEnabled("QUALCOMM_GFX");
        mEnableBatteryEnergy = apmCCStrategy.isFeatureEnabled("BATTERY_ENERGY");
        mEnabledBatterySaveMode = apmCCStrategy.isFeatureEnabled("BATTERY_SAVE_MODE");

        mContext = context;

        // Thermal status APIs need API 29; below that mThermalStatusMgr stays null and every call
        // to it is guarded.
        if (Build.VERSION.SDK_INT >= 29) {
            mThermalStatusMgr = new ThermalStatusMgr(mContext, apmCCStrategy);
        }

        manu = manufacturer;
        // The semaphores exist only when PSS, battery or network traffic sampling is on, matching
        // the conditions under which start() launches the thread.
        if (mPssIntervals != 0 || mBatterIntervals != 0 || mNetTrafficIntervals != 0) {
            mIsBackgroud = false;
            mIsLevelEnabled = false;
            maxPSS = 0;

            mFbSem = new Semaphore(0);
            mLevelMarkSem = new Semaphore(0);
            mLevelPauseSem = new Semaphore(0);
        }

        mEnableLocalSettle = apmCCStrategy.isFeatureEnabled("LOCAL_SETTLE");
        if (mEnableLocalSettle)
            GPMLogger.v("local settlement enabled");
        else
            GPMLogger.v("local settlement disabled");

        // The uid read here selects the per-app traffic counters in run().
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                mUid = packageInfo.applicationInfo.uid;

            } catch (PackageManager.NameNotFoundException e) {
                GPMLogger.e("failed to get Uid");
            }
        }
    }

    /**
     * Uses the same condition the constructor used to create the semaphores, so run() never waits
     * on a semaphore that was not created.
     */
    public void start() {
        if (mPssIntervals != 0 || mBatterIntervals != 0 || mNetTrafficIntervals != 0) {
            Thread thread = new Thread(this);
            thread.setName("APM-RoutineThread");
            thread.start();
        }
    }

    /**
     * Copies and clears in one locked step, so each fps sample is returned by exactly one call and
     * none is lost between the copy and the clear.
     */
    public static List<Float> getFpsList() {
        List<Float> tempFpsList = new ArrayList<>();
        synchronized (mFpsList) {
            tempFpsList.addAll(mFpsList);
            mFpsList.clear();
        }
        return tempFpsList;
    }

    /**
     * Sends one-off states (battery save mode, thermal status, network type), which run() calls on
     * its first tick.
     */
    private void postInfoOnce() {
        if (mEnabledBatterySaveMode) {
            boolean batterySaveModeEnable = BatteryMgr.isBatterySaveMode(mContext, manu);
            GPMNativeHelper.postBatterySaveMode(batterySaveModeEnable);
        }
        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.postThermalState();
        }
        Pair<Integer, Boolean> networkState = NetworkUtil.getNetworkState(mContext);
        GPMNativeHelper.postNetworkState(networkState.getLeft(), networkState.getRight());
    }

    /**
     * Each pass of the loop is one tick: an fps sample, the three wait gates, the metrics whose
     * interval divides the tick count, then a one-second sleep.
     */
    public void run() {
        int timers = 0;
        maxPSS = 0;

        MemInfoFetcher.PssInfo pssInfo = new MemInfoFetcher.PssInfo();
        int freshRate = 0;

        while (true) {

            if (mEnableLocalSettle) {
                int frames = GPMNativeHelper.getNativeFrames();
                long timestamp = System.currentTimeMillis();

                // Skips the first tick, and any tick where the counter or clock did not move
                // forward, which avoids dividing by zero. Example: 120 frames, then 180 frames
                // 1000 ms later, gives (180-120)/(1000/1000) = 60 fps. The interval includes any
                // time the thread spent blocked in the waits below.
                if (mPreFrames != 0 && frames > mPreFrames && mPretimestamp != 0 && timestamp > mPretimestamp) {

                    float fps = (float) (frames - mPreFrames) / ((float) (timestamp - mPretimestamp) / 1000.0f);
                    synchronized (mFpsList) {
                        mFpsList.add(fps);
                    }
                }
                mPreFrames = frames;
                mPretimestamp = timestamp;
            }

            // Loops instead of acquiring once because permits can build up from earlier
            // markLevel() calls; the flag, not the permit count, decides whether to go on.
            while (!mIsLevelEnabled) {
                try {
                    GPMLogger.i("level is not mark, wait");
                    mLevelMarkSem.acquire();
                    GPMLogger.i("level is marked, wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Same pattern as above: foreground() clears the flag and then releases one permit.
            while (mIsBackgroud) {
                try {
                    GPMLogger.i("Routine current state is background, wait");
                    mFbSem.acquire();
                    GPMLogger.i("Routine current state wakwup");
                } catch (InterruptedException e) {
                    GPMLogger.w("acquire mFbSem " + e.getMessage());
                }
            }
            // Released by markLevelContinue(), which clears the flag first.
            while (mInPause) {
                try {
                    GPMLogger.i("level is pause, wait");
                    mLevelPauseSem.acquire();
                    GPMLogger.i("level is continue, wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only the first tick after the thread starts has timers at 0, so these states are
            // posted once per run.
            if (timers == 0) {
                postInfoOnce();
            }

            if (mPssIntervals != 0 && (ApmLocalStrategy.getInstance().CollectMem())) {
                // With mPssIntervals 5, a fresh sample is taken on ticks 0, 5, 10 and so on, and
                // the last one is re-posted on the ticks between, so native code gets a value
                // every tick. If memory collection is off on tick 0, the default PssInfo is
                // re-posted until the next multiple.
                if (timers % mPssIntervals == 0) {
                    pssInfo = MemInfoFetcher.getPssMemorySize(mContext, mEnableEglPss);
                    GPMNativeHelper.postPssValue(pssInfo.mPss, pssInfo.mGraphic, pssInfo.mEGL, pssInfo.mSwap);
                    // Peak PSS since run() began, read by getSceneMaxPss().
                    if (pssInfo.mPss > maxPSS) {
                        maxPSS = pssInfo.mPss;
                    }
                    GPMLogger.d("PSS SZ: " + pssInfo.mPss);
                } else {
                    GPMNativeHelper.postPssValue(pssInfo.mPss, pssInfo.mGraphic, pssInfo.mEGL, pssInfo.mSwap);
                }
            }

            if (mBatterIntervals != 0 && timers % mBatterIntervals == 0 && ApmLocalStrategy.getInstance().CollectPower()) {

                BatteryMgr.postBatteryInfoManual(mContext, mEnableBatteryEnergy);
            }

            if (mNetTrafficIntervals != 0 && timers % mNetTrafficIntervals == 0 && ApmLocalStrategy.getInstance().CollectNet()) {
                try {
                    // Per-app counters (kind 1) are sent only on API 28+ with a known uid;
                    // device-wide totals (kind 2) are sent on every traffic tick.
                    if (Build.VERSION.SDK_INT >= 28) {
                        if (mUid != -1)
                            GPMNativeHelper.postNetTraffic(1, TrafficStats.getUidTxBytes(mUid), TrafficStats.getUidTxPackets(mUid), TrafficStats.getUidRxBytes(mUid), TrafficStats.getUidRxPackets(mUid));
                    }
                    GPMNativeHelper.postNetTraffic(2, TrafficStats.getTotalTxBytes(), TrafficStats.getTotalTxPackets(), TrafficStats.getTotalRxBytes(), TrafficStats.getTotalRxPackets());
                } catch (Exception e) {
                    GPMLogger.e("System error while get traffic stats");
                }
            }

            if (mOomMemFactorIntervals != 0 && timers % mOomMemFactorIntervals == 0) {
                int level = MemInfoFetcher.getMemTrimLevel();
                GPMNativeHelper.postOomMemFactor(level);
            }

            if (mFreshRateIntervals != 0) {

                // The refresh rate is re-read only every mFreshRateIntervals ticks but posted
                // every tick. It stays 0 until the first successful read, and the cast truncates
                // it, so 59.94 Hz posts as 59.
                if (timers % mFreshRateIntervals == 0) {
                    try {
                        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay();
                        freshRate = (int) display.getRefreshRate();
                    } catch (Exception e) {
                        GPMLogger.d(e.getMessage());
                    }
                }
                GPMNativeHelper.postFreshRate(freshRate);
            }

            timers++;

            try {
                // Ticks are about one second plus the work above; an interruption is ignored and
                // the loop never exits.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Sets the flag before releasing, so the woken thread sees it true and leaves its wait loop.
     */
    public void markLevel() {
        mIsLevelEnabled = true;
        mLevelMarkSem.release();
    }

    /**
     * Does not wake or stop the thread; the thread blocks at the next tick's level check.
     */
    public void markLevelFin() {
        mIsLevelEnabled = false;
    }

    /**
     * Takes effect at the next tick's pause check.
     */
    public void markLevelPause() {
        mInPause = true;
    }

    /**
     * Clears the flag before releasing, for the same reason as in markLevel().
     */
    public void markLevelContinue() {
        mInPause = false;
        mLevelPauseSem.release();
    }

    /**
     * The sampling thread stops at its next background check, and the thermal manager stops
     * forwarding changes.
     */
    @Override
    public void backgroud() {
        mIsBackgroud = true;
        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.backgroud();
        }
    }

    @Override
    public void foreground() {
        // Releases only on a real switch from background, so repeated calls do not pile up
        // permits; battery save mode is posted again on each return.
        if (mIsBackgroud) {
            mIsBackgroud = false;
            mFbSem.release();
            if (mEnabledBatterySaveMode) {
                boolean batterySaveModeEnable = BatteryMgr.isBatterySaveMode(mContext, manu);
                GPMNativeHelper.postBatterySaveMode(batterySaveModeEnable);
            }
        }

        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.foreground();
        }
    }

    @Override
    public void onDestroy() {
        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.onDestroy();
        }
    }

    /**
     * Returns 0 before the first PSS sample.
     */
    public int getSceneMaxPss() {
        return maxPSS;
    }

    /**
     * Takes effect at the next fresh PSS sample.
     */
    public void setEglPssEnable(boolean enabled) {
        mEnableEglPss = enabled;
    }
}
