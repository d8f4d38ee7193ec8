/*
 * Process-wide singleton that fronts one swappable download core: callers set a config through
 * init, then start, stop, query and clean, and each of those calls is forwarded to the current
 * BaseDownloadCore. The core starts as PreDownloadCoreImpl's instance and can be replaced through
 * setDownloadCore. Listeners registered before a swap stay on the old core. The config lives in a
 * public static field, and init replaces it with a copy only after the role priority and the
 * download directory pass their checks.
 */
package com.belmeno.mgpa.bgdownload;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.core.BaseDownloadCore;
import com.belmeno.mgpa.bgdownload.core.CommonDownloadFunction;
import com.belmeno.mgpa.bgdownload.core.DownloadController;
import com.belmeno.mgpa.bgdownload.core.PdOutCallbackDispatcher;
import com.belmeno.mgpa.bgdownload.core.PreDownloadCoreImpl;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;

@Keep
public class BgPreDownloadManager implements IBgPreDownloader, DownloadController {

    private BgPreDownloadManager() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen once.
     */
    private static class SingletonHolder {
        private static final BgPreDownloadManager instance = new BgPreDownloadManager();
    }

    public static BgPreDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    private BaseDownloadCore mDownloadCoreImpl;

    public static final String TAG = "MGPA-BgPreDownloadManager";

    /**
     * Static and public, so other classes read and change it directly; it starts from
     * createDefault, and its role is the floor that init compares every new config against.
     */
    public static PreDownloadConfig mConfig = PreDownloadConfig.createDefault();

    /**
     * The do/while(false) lets each failed check break out to a single log call; it returns true
     * only when the config is non-null, the path is non-empty and the directory exists or could be
     * created.
     */
    private static boolean checkInit(PreDownloadConfig config) {
        String strMsg = "";
        do {
            if (config == null) {
                strMsg = "[checkInit]: init fail, config is null!";
                break;
            }

            if (StringUtil.isEmpty(config.getDownloadPath())) {
                strMsg = "[checkInit]: init fail, downloadPath is empty!";
                break;
            }

            if (FileUtil.createOrExistsDir(new File(config.getDownloadPath()))) {
                return true;
            } else {
                strMsg = "[checkInit]: init fail, downloadPath: " + config.getDownloadPath() + " create fail.";
            }

        } while (false);

        LogUtil.e(TAG, strMsg);

        return false;
    }

    @Override
    public synchronized boolean init(PreDownloadConfig config) {

        // Example: if the stored role is GAME, an incoming ROM config ranks lower, so it is
        // refused and the stored config stays; equal roles pass, so a caller at the same level can
        // overwrite.
        if (!config.getCtrlRole().isHigherOrEqualPriority(getInstance().mConfig.getCtrlRole())) {
            LogUtil.w(TAG, "[init]: control priority is lower than: " + getInstance().mConfig.getCtrlRole());
            return false;
        }

        // The copy is what gets checked and stored, so later changes to the caller's object don't
        // reach the stored config.
        PreDownloadConfig config2add = PreDownloadConfig.copy(config);

        if (!checkInit(config2add)) {
            return false;
        }

        getInstance().mConfig = config2add;

        LogUtil.d(TAG, "[init]: " + getInstance().mConfig.toString());

        return true;
    }

    @Override
    public void start() {
        // Maps to the core's resume; startFollow below calls the core's start instead.
        mDownloadCoreImpl.resume();
    }

    public void startFollow() {
        mDownloadCoreImpl.start();
    }

    public void startHotfix(String countryForHotfix) {
        CommonDownloadFunction.getInstance().startJob(countryForHotfix);
    }

    @Override
    public void stop() {
        mDownloadCoreImpl.stop();
    }

    @Override
    public void updateTask() {
        // Maps to the core's recover.
        mDownloadCoreImpl.recover();
    }

    @Override
    public void destroy() {
        mDownloadCoreImpl.destroy();
    }

    @Override
    public void onCreate(Service hostService, String params) {
        // Service lifecycle hooks are forwarded only when the current core also implements
        // DownloadController; other cores skip them.
        if (mDownloadCoreImpl != null
                && mDownloadCoreImpl instanceof DownloadController) {
            ((DownloadController) mDownloadCoreImpl).onCreate(hostService, params);
        }
    }

    @Override
    public void onDestroy(Service hostService) {
        if (mDownloadCoreImpl != null
                && mDownloadCoreImpl instanceof DownloadController) {
            ((DownloadController) mDownloadCoreImpl).onDestroy(hostService);
        }
    }

    @Override
    public String queryTask(boolean isBrief) {
        return mDownloadCoreImpl.queryTask(isBrief);
    }

    @Override
    public PreDownloadJobInfo getTasks() {
        return mDownloadCoreImpl.getJobInfo();
    }

    @Override
    public void registerDownloadStatusListener(IPreDownloadJobListener jobListener) {
        mDownloadCoreImpl.addJobListener(jobListener);
    }

    @Override
    public void unregisterDownloadStatusListener(IPreDownloadJobListener jobListener) {
        mDownloadCoreImpl.removeJobListener(jobListener);
    }

    @Override
    public void setBgPreDownloadCallback(IBgPreDownloadCallback callback) {
        PdOutCallbackDispatcher.setCallback(callback);
    }

    @Override
    public void cleanPreDownloadFile(String[] fileNames) {
        mDownloadCoreImpl.deletePreDownloadFiles(fileNames);
    }

    {
        // This instance initializer runs while the singleton is constructed, so the manager begins
        // with PreDownloadCoreImpl's instance as its core until setDownloadCore replaces it.
        setDownloadCore(PreDownloadCoreImpl.getInstance());
    }

    public long getDownloadedSize() {
        return mDownloadCoreImpl.getDownloadedBytes();
    }

    public DownloaderLibType getChooseDownloader() {
        return mDownloadCoreImpl.getDownloaderType();
    }

    /**
     * A null core is ignored and the previous one kept; listeners added through addJobListener are
     * not moved over, so they must be registered again after a swap.
     */
    public void setDownloadCore(BaseDownloadCore mDownloadCore) {
        if (mDownloadCore == null) {
            return;
        }
        this.mDownloadCoreImpl = mDownloadCore;
    }
}
