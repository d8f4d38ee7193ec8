/*
 * Loads, refreshes and stores the popup configuration set. loadPopupConfig builds a set from the
 * bundled asset config and the encrypted copy in app files, merging the two. startUpdateConfigSet
 * then runs a worker thread that re-downloads HTML for entries that failed their legality check,
 * fetches the remote list, merges the asset entries into it, writes it back encrypted and
 * publishes the result. The current set lives in a MSDKModelHolder read by getPopupConfigSet, and
 * the asset set is cached in a field shared by the load and update paths. loadPopupConfig should
 * run first, or the worker's retry pass finds no set and skips straight to the remote fetch.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initialize popup configs
 */
public class MSDKPopupConfigManager{
    private static final String POPUP_CONFIG_DIR = "popup";
    private static final String POPUP_CONFIG_FILENAME = "MSDKPopup.config";

    /**
     * Asset path, read as plain JSON, unlike the encrypted file kept under the app files
     * directory.
     */
    private static final String LOCAL_POPUP_CONFIG = POPUP_CONFIG_DIR + "/" + "MSDKPopupLocal.config";

    private Context context;
    /**
     * Written from the caller's thread by loadPopupConfig and up to twice from the update worker
     * thread.
     */
    private MSDKModelHolder<MSDKPopupConfigSet> popupConfigSetHolder;

    /**
     * Filled in loadLocalConfigSet, or loaded on demand in checkAndUpdateConfigSet while still
     * null; it is the merge source and also supplies once-signatures to keep.
     */
    private MSDKPopupConfigSet assetsPopupConfigSet;

    public MSDKPopupConfigManager(Context context) {
        this.context = context;

        this.popupConfigSetHolder = new MSDKModelHolder<>();
    }

    public MSDKPopupConfigSet getPopupConfigSet() {
        return this.popupConfigSetHolder.get();
    }

    public void loadPopupConfig() {
        //load from local
        MSDKPopupConfigSet configSet = loadLocalConfigSet();
        // A null result, meaning no usable asset config and no usable file, leaves whatever the
        // holder already held.
        if (configSet != null) {
            this.popupConfigSetHolder.set(configSet);
        }
    }

    public void startUpdateConfigSet() {
        // The worker first retries failed entries of the current set, then fetches the remote set;
        // each step stores into the holder on its own, so readers may see the retried set before
        // the remote one.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Entries are re-checked in place on this object, so readers holding the same set
                // see their state change.
                MSDKPopupConfigSet curConfigSet = popupConfigSetHolder.get();

                //先将失败的配置拉下来
                if (curConfigSet != null) {
                    for (MSDKPopupConfig config : curConfigSet.popupConfigs) {
                        if (!config.isValid()) {
                            //仅仅下载HTML资源(本地资源除外)
                            if (MSDKPopupConfig.ContentType.HTML == config.contentType && !config.isAssetsConfig()) {
                                // Only non-asset HTML entries are fetched here; other content
                                // types are left to the callback of the remote pass.
                                HttpUtils.Response response = MSDKPopupHttpUtils.doGet(Uri.parse(config.uri));
                                // On a failed or empty response the file is left as it was, but
                                // checkLegality still runs again below.
                                if (response != null && response.status == 200 && !TextUtils.isEmpty(response.content)) {
                                    //update file
                                    String encryptContent = MSDKCryptUtils.encrypt(MSDKPopupConfigManager.this.context, response.content);
                                    // The content is stored encrypted at the path the config
                                    // itself reports.
                                    FileUtils.write(config.getPopupFilePath(MSDKPopupConfigManager.this.context), encryptContent.getBytes());
                                }
                                //check validation once again
                                config.checkLegality(MSDKPopupConfigManager.this.context);
                            }
                        }
                    }
                    // Stores the same object again after its entries were re-checked.
                    popupConfigSetHolder.set(curConfigSet);
                }

                // Returns null on any network, code or parse failure, which keeps the set stored
                // above.
                MSDKPopupConfigSet configSet = checkAndUpdateConfigSet();
                if (configSet != null) {
                    MSDKPopupConfigManager.this.popupConfigSetHolder.set(
                            configSet);
                }
            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Reads the encrypted file, decrypts it and parses a JSON object holding "popups". If decrypt
     * calls the listener, the given text is encrypted again and written back to the same file.
     * Returns null for a missing, empty, undecryptable or non-JSON file; a returned set may still
     * be uninitialised, which callers check with isInited.
     */
    private MSDKPopupConfigSet loadConfigSetFromFile(File configFile) {
        if (configFile.exists()) {
            byte[] encrypted = FileUtils.read(configFile);
            if (encrypted != null && encrypted.length > 0) {
                final File file = configFile;
                String content = MSDKCryptUtils.decrypt(context, encrypted, new MSDKCryptUtils.OnUpdateEncryptionListener() {
                    @Override
                    public void onUpdate(byte[] txt) {
                        String encryptedStr = MSDKCryptUtils.encrypt(context, txt);
                        //回写到文件里
                        FileUtils.write(file.getAbsolutePath(), encryptedStr.getBytes());
                    }
                });

                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonObject);

                        return configSet;
                    } catch (JSONException e) {
                        MSDKPopupLog.e(e.toString());
                    }
                }
            }
        }
        return null;
    }

    //删除没用的HTML文件
    private void deleteNoUseConfigFile(ArrayList<MSDKPopupConfig> configs) {
        // Deletes each file in the HTML directory whose absolute path no non-asset config claims.
        // A null or empty list deletes nothing. Example: configs A (remote) and B (asset),
        // directory holding A's file and old.html; A's path is kept, old.html is deleted, and B
        // adds no path.
        if (configs != null && configs.size() > 0) {
            File htmlDir = MSDKPopupConfig.getHtmlFileDir(context);
            if (htmlDir.exists() && htmlDir.isDirectory()) {
                HashSet<String> fileAbsePaths = new HashSet<>(configs.size());
                for (MSDKPopupConfig config : configs) {
                    if (!config.isAssetsConfig()) {
                        String absolutePath = config.getPopupFilePath(context);
                        fileAbsePaths.add(absolutePath);
                    }
                }

                File[] files = htmlDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!fileAbsePaths.contains(file.getAbsolutePath())) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the asset set first so it can be merged into the file set. When the file is missing or
     * yields no initialised set, the asset set is returned as it is.
     */
    private MSDKPopupConfigSet loadLocalConfigSet() {
        //加载assets下的配置
        assetsPopupConfigSet = loadAssetsConfigSet();

        File configFile = getMSDKPopupConfigFile();
        if (configFile.exists()) {
            MSDKPopupConfigSet configSet = loadConfigSetFromFile(configFile);
            if (configSet != null && configSet.isInited()) {
                //合并的时候判断配置的生效性
                if (assetsPopupConfigSet != null) {
                    // Asset entries missing from the file set are cloned into it, and file entries
                    // older than the asset entry for the same scene take the asset fields; the
                    // file set object is changed and returned.
                    configSet = checkEffectivenessAndMerge(configSet, assetsPopupConfigSet);
                    // Once-records are pruned against both sets before anything is shown.
                    deleteRedundancyOneTimeRecords(configSet, assetsPopupConfigSet);
                }

                //删除无用的文件
                deleteNoUseConfigFile(configSet.popupConfigs);

                //only check validation.
                configSet.checkLegality(context, null);

                return configSet;
            }
        }
        // Null when the asset config is missing or does not initialise.
        return assetsPopupConfigSet;
    }

    /**
     * Assets hold a plain JSON object with a "popups" array. The set is returned only if
     * initialised, after a legality check with no callback, so failing entries are not fetched
     * here.
     */
    private MSDKPopupConfigSet loadAssetsConfigSet() {
        byte[] buffer = FileUtils.readAssets(context, LOCAL_POPUP_CONFIG);
        if (buffer != null && buffer.length > 0) {
            try {
                // Decodes the bytes with the platform default charset.
                JSONObject jsonObject = new JSONObject(new String(buffer));
                MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonObject);
                if (configSet.isInited()) {
                    //check validation
                    configSet.checkLegality(context, null);

                    return configSet;
                }
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }

        return null;
    }

    private MSDKPopupConfigSet checkAndUpdateConfigSet() {
        // Code 0 counts as success; popupsStr must hold a JSON array of popup objects.
        PopupsInfoRet infoRet = MSDKPopupHttpUtils.getInfo();
        if (infoRet != null && infoRet.code == 0) {
            if (!TextUtils.isEmpty(infoRet.popupsStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(infoRet.popupsStr);
                    final MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonArray);

                    if (configSet.isInited()) {
                        //合并的时候判断配置的生效性
                        if (assetsPopupConfigSet == null) {
                            // Still null if the assets lack a valid config; merging then returns
                            // the remote set unchanged and only remote once-signatures are kept.
                            assetsPopupConfigSet = loadAssetsConfigSet();
                        }
                        MSDKPopupConfigSet newConfigSet = checkEffectivenessAndMerge(configSet, assetsPopupConfigSet);
                        //删除重复一次的记录。
                        deleteRedundancyOneTimeRecords(newConfigSet, assetsPopupConfigSet);

                        //remote content, write to local
                        String content = newConfigSet.toJsonString();
                        // toJsonString gives "" if any entry fails to serialise; nothing is then
                        // written, yet the set is still checked and returned.
                        if (!TextUtils.isEmpty(content)) {
                            //write to local
                            String encryptContent = MSDKCryptUtils.encrypt(context, content);
                            if (!TextUtils.isEmpty(encryptContent)) {
                                // Written before the legality check, so the file holds the merged
                                // list even if later downloads fail.
                                FileUtils.write(getMSDKPopupConfigFile().getAbsolutePath(), encryptContent.getBytes());
                            } else {
                                MSDKPopupLog.e("encryptContent of remote popupConfigs is empty");
                            }
                        } else {
                            MSDKPopupLog.e("content of remote popupConfigs is empty");
                        }

                        //校验失败的配置重新下载资源文件并缓存到本地
                        newConfigSet.checkLegality(context, new CheckPopupConfigCallback(this.context));

                        return newConfigSet;
                    }
                } catch (JSONException e) {
                    MSDKPopupLog.e(e.toString());
                }
            }
        }

        return null;
    }

    //远端配置生效性判断
    private MSDKPopupConfigSet checkEffectivenessAndMerge(
            MSDKPopupConfigSet remoteConfigSet, MSDKPopupConfigSet localConfigSet) {
        //判断可用性并返回有效的一份。
        if (remoteConfigSet != null && localConfigSet != null && remoteConfigSet.isInited() && localConfigSet.isInited()) {
            // Remote entries win unless the local entry for the same scene has a later
            // publishTime. Example: remote scene "a" at 100, local "a" at 200 and "b": "a" takes
            // local's fields, "b" is cloned into the list and both maps. If either set is null or
            // uninitialised the remote set is returned untouched.
            for (MSDKPopupConfig localConfig : localConfigSet.popupConfigs) {
                MSDKPopupConfig config = remoteConfigSet.sceneConfigMap.get(localConfig.scene);
                //不存在，直接加入远端配置列表
                if (config == null) {
                    // Cloning keeps asset objects out of the merged set, so later in-place changes
                    // do not reach the asset set.
                    MSDKPopupConfig configClone = localConfig.clone();
                    remoteConfigSet.popupConfigs.add(configClone);
                    //添加到sceneConfigMap
                    remoteConfigSet.sceneConfigMap.put(localConfig.scene, configClone);
                    //添加到sceneTypeConfigMap
                    ArrayList<MSDKPopupConfig> configs = remoteConfigSet.sceneTypeConfigMap.get(localConfig.sceneType.id);
                    if (configs == null) {
                        configs = new ArrayList<>();
                        remoteConfigSet.sceneTypeConfigMap.put(localConfig.sceneType.id, configs);
                    }
                    configs.add(configClone);
                } else {
                    //两者都存在，但本地的更新-->把本地的配置copy过去
                    if (config.publishTime < localConfig.publishTime) {
                        // Equal publish times keep the remote entry.
                        config.copy(localConfig);
                    }
                }
            }
        }
        return remoteConfigSet;
    }

    //删除一次的配置，就删除旧的配置
    private void deleteRedundancyOneTimeRecords(MSDKPopupConfigSet newConfigSet, MSDKPopupConfigSet assetsConfigSet) {
        // Collects the sig of each ONCE-frequency entry in both sets and removes stored records
        // under that name whose sig is not collected. Example: new set once-sigs {x}, assets {y},
        // stored {x, z}; z is removed.
        MSDKPopupLog.d("deleteRedundancyOneTimeRecords");
        HashSet<String> savedSigs = new HashSet<>();
        for(MSDKPopupConfig config : newConfigSet.popupConfigs) {
            if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
                if (!savedSigs.contains(config.sig)) {
                    savedSigs.add(config.sig);
                }
            }
        }

        if (assetsConfigSet != null) {
            for(MSDKPopupConfig config : assetsConfigSet.popupConfigs) {
                if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
                    if (!savedSigs.contains(config.sig)) {
                        savedSigs.add(config.sig);
                    }
                }
            }
        }

        //将该轮中不存在的once sig删除
        MSDKPopupSpUtils.deleteAllItemsWithout(context, "MSDKPopupFrequencyOnce", savedSigs);
    }

    /**
     * Resolves to popup/MSDKPopup.config under the app files directory.
     */
    private File getMSDKPopupConfigFile() {
        File file = new File(context.getFilesDir(), String.format("%s%s%s",
                POPUP_CONFIG_DIR, File.separator, POPUP_CONFIG_FILENAME));
        return file;
    }

    /**
     * Passed to checkLegality after a remote update, so onFail runs on the update worker thread.
     * onSucc does nothing.
     */
    private static class CheckPopupConfigCallback implements ICheckPopupConfigCallback {
        private Context context;

        public CheckPopupConfigCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFail(ArrayList<MSDKPopupConfig> configs) {
            for (MSDKPopupConfig config : configs) {
                // Unlike the first retry pass, asset entries are not excluded here, and rich text
                // and plugin entries are fetched too.
                if (config.contentType == MSDKPopupConfig.ContentType.RICH_TEXT ||
                        config.contentType == MSDKPopupConfig.ContentType.HTML
                        || config.contentType == MSDKPopupConfig.ContentType.PLUGIN) {
                    HttpUtils.Response response = MSDKPopupHttpUtils.doGet(Uri.parse(config.uri));
                    if (response != null && response.status == 200 && !TextUtils.isEmpty(response.content)) {
                        //update file
                        String encryptContent = MSDKCryptUtils.encrypt(this.context, response.content);
                        FileUtils.write(config.getPopupFilePath(this.context), encryptContent.getBytes());
                    }

                    //check validation once again
                    config.checkLegality(this.context);
                }
            }
        }

        @Override
        public void onSucc() {

        }
    }
}
