/*
 * Creates and drives a single embedded script VM. startUp brings up the embedding runtime and
 * routes its log output into MSDKLog. loadVM builds the VM, loads the core module plus one module
 * per asset subdirectory (with a matching native library when one is present), then ticks the VM
 * forever on the calling thread. sendAsyncMessage queues outgoing messages into messages once the
 * VM exists and library loading is done, and otherwise into cacheMsssage, which is flushed when
 * the VM reports that all modules have loaded. startUp and loadVM share initLock and the vmInited
 * flag, so later calls return once the VM is set up.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxLogListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MSDKScriptVMManager {
    /**
     * Default milliseconds slept between ticks, also used when vmSetInterval gets zero or a
     * negative value.
     */
    private static final int PIXVM_TICK_INTERVAL_DEFAULT = 16;
    /**
     * Upper clamp for the tick interval; vmSetInterval(5000) stores 3000.
     */
    private static final int PIXVM_TICK_INTERVAL_MAX = 3000;
    /**
     * OnMessage compares each VM message with this exact text to detect that module loading has
     * finished.
     */
    private static final String MODULE_LOAD_FINISH_MAGIC = "All msdk js are loaded";
    /**
     * Asset directory whose subdirectory names decide which modules are loaded.
     */
    private static String MODULE_DIR = "msdkpix";
    /**
     * Module loaded first; it is skipped while iterating the asset subdirectories so it is not
     * loaded twice.
     */
    private static String MODULE_CORE = "MSDKPIXCore";
    /**
     * Guards both startUp and loadVM; loadVM keeps holding it for as long as its tick loop runs.
     */
    private static final Object initLock = new Object();

    /**
     * Assigned in loadVM; volatile so sendAsyncMessage on other threads sees it.
     */
    private static volatile MSDKPxVmWrapper vm;
    /**
     * Checked both before and after taking initLock; loadVM sets it after the modules are loaded
     * and before the tick loop starts.
     */
    private static volatile boolean vmInited = false;

    /**
     * Holds messages sent before the VM and libraries are ready; drained by sendCacheMessage when
     * the load-finished message arrives.
     */
    private static ConcurrentLinkedQueue<String> cacheMsssage = new ConcurrentLinkedQueue<>();

    /**
     * Holds messages for a ready VM; drained by the tick loop on the VM thread.
     */
    private static ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();

    /**
     * Read on every loop iteration, so a change from vmSetInterval applies from the next sleep.
     */
    private static volatile int vmTickInterval = PIXVM_TICK_INTERVAL_DEFAULT;

    /**
     * Starts the embedding runtime at most once and installs a listener mapping its log levels to
     * MSDKLog; the debug switches are reapplied on every call until the VM is loaded.
     */
    public static void startUp() {
        if (vmInited) {
            return;
        }

        synchronized (initLock) {
            if (vmInited) {
                return;
            }

            Thread.currentThread().setName("MSDKPIX");

            MSDKPIXHotUpdateManager.initParams();
            // If there is no current activity, StartUp is skipped but the log listener is still
            // registered.
            if (!PxEmbedMgr.IsStartUp()) {
                Activity acivityCur = MSDKPlatform.getActivityCur();
                if (acivityCur != null){
                    PxEmbedMgr.StartUp(acivityCur, 0, PxVMUtils.getPixEncryptKey());
                }
                PxLog.AddLogListener(new IPxLogListener() {
                    @Override
                    public void LogOutPut(EPxLogGroupType ePxLogGroupType, EPxLogLevelType ePxLogLevelType, String s) {
                        // Log and Debug levels both go to debug output; levels not listed are
                        // dropped.
                        switch (ePxLogLevelType) {
                            case EPxLogLevelLog:
                                MSDKLog.d("", s);
                                break;
                            case EPxLogLevelWarn:
                                MSDKLog.w("", s);
                                break;
                            case EPxLogLevelDebug:
                                MSDKLog.d("", s);
                                break;
                            case EPxLogLevelError:
                                MSDKLog.e("", s);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            PxLog.EnableJavaLog(MSDKPIXINI.isDebug());
            PxLog.EnableJniLog(MSDKPIXINI.isDebug());
        }
    }

    /**
     * Creates the VM, loads all modules, then runs the tick loop on the calling thread without
     * returning. The listener gets onVmInitComplete(false, ...) when there is no activity or
     * loading reports an error. It gets onVmInitComplete(true, ...) on the main thread when the
     * load-finished message arrives.
     */
    public static void loadVM(final IMSDKVMListener listener) {
        if (vmInited == true) {
            return;
        }

        synchronized (initLock) {
            if (vmInited == true) {
                return ;
            }

            // Fails early because loadModules reads assets from the current activity.
            if (MSDKPlatform.getActivityCur() == null) {
                if (listener != null) {
                    listener.onVmInitComplete(false, "no current activity");
                }
                return;
            }

            vm = new MSDKPxVmWrapper();
            vm.SetPxVmListener(new IPxVmListener() {
                @Override
                public int OnExternalOpen(String s, String s1, String s2, boolean b, IPxExternOpenListener iPxExternOpenListener) {
                    return 0;
                }

                @Override
                public void OnExternalClose() {

                }

                @Override
                public void OnInternalError(int i, String s) {

                }

                @Override
                public void OnDestroy() {

                }

                @Override
                public void OnLoadComplete(String s, int i) {
                    // A nonzero code counts as failure and is reported directly on the callback
                    // thread; success is reported later through OnMessage, not here.
                    if (i != 0) {
                        if (listener != null) {
                            listener.onVmInitComplete(false, s == null ? "create vm failed" : s);
                        }
                    }
                }

                @Override
                public void OnMessage(final String s) {
                    // On the load-finished text, the handler sends the verify message, posts the
                    // success callback, runs the pending callbacks and then flushes the cached
                    // messages. The text itself is not passed to onReceiveMessage.
                    if (MODULE_LOAD_FINISH_MAGIC.equals(s)) {
                        MSDKPIXInit.jsDidLoadExtJavaLib();
                        MSDKPIXMessageUtils.sendMsgToJs("", "MSDKPIXVerify", null);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onVmInitComplete(true, "success");
                                }
                            }
                        });
                        MSDKPIXInit.executeCallbacks();
                        sendCacheMessage();
                        return;
                    }
                    // Every other VM message is posted to the main thread for the listener.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onReceiveMessage(s);
                            }
                        }
                    });
                }
            });

            vm.Init(false, 0);

            // The hot-update flag decides whether module URIs may be replaced by hot-update ones
            // and whether a second VM is ticked.
            boolean isHotUpdate = MSDKPIXINI.isPixFaasUpdate();

            loadModules(isHotUpdate);

            vmInited = true;

            MSDKPxVmWrapper hotUpdateVM = null;
            if (isHotUpdate) {
                // Fetched after module loading; when it is null, only the main VM ticks.
                hotUpdateVM = MSDKPIXHotUpdateManager.getHotUpdateVM(null);
            }

            // Tick loop runs on this thread for the lifetime of the VM
            while (true) {
                // Each step has its own try, so a failing tick does not stop message delivery or
                // the loop.
                try {
                    vm.Tick();
                } catch (Exception e) {
                    MSDKLog.e("", "vm tick failed: " + e.toString());
                }

                if (isHotUpdate) {
                    if (hotUpdateVM != null) {
                        try {
                            hotUpdateVM.Tick();
                        } catch (Exception e) {
                            MSDKLog.e("", "hotUpdateVM tick failed: " + e.toString());
                        }
                    }
                }


                try {
                    // Queued messages are delivered only after library loading is done; until then
                    // they stay in messages.
                    if (MSDKPIXInit.isLoadLibDone() == true) {
                        while (true) {
                            String msg = messages.poll();
                            if (msg != null) {
                                vm.SendMessage(msg, vm.VmId(), 0);
                            }else{
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    MSDKLog.e("", e.toString());
                }
                try {
                    // An interrupt is only logged and the loop carries on.
                    Thread.sleep(vmTickInterval);
                } catch (InterruptedException e) {
                    MSDKLog.e("", e.toString());
                }
            }
        }
    }

    /**
     * Returns the file names (not paths) of .so files in the app's native library directory. The
     * list is empty when there is no activity, the directory is missing, or any error occurs.
     */
    public static ArrayList<String> scanSoFiles() {
        ArrayList<String> soFileArray = new ArrayList<>();
        try {
            if(MSDKPlatform.getActivity() == null){
                return soFileArray;
            }
            String applicationNativeLibraryPath = MSDKPlatform.getActivity().getApplicationInfo().nativeLibraryDir;
            if(applicationNativeLibraryPath == null || applicationNativeLibraryPath.trim().isEmpty()){
                return soFileArray;
            }

            File dir = new File(applicationNativeLibraryPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        try {
                            return pathname.getName().endsWith(".so");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        soFileArray.add(file.getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soFileArray;
    }

    /**
     * Loads the library whose file name equals lib<soFileName>.so, ignoring case; for example,
     * module Foo matches libFoo.so and System.loadLibrary gets Foo. A missing match or a link
     * error is only logged.
     */
    public static void loadSoFile(ArrayList<String> soFileArray, String soFileName) {
        try {
            String targetSoFile = "lib" + soFileName + ".so";
            for (String soFile : soFileArray) {
                if (soFile.equalsIgnoreCase(targetSoFile)) {
                    String soName = soFile.replace("lib", "").replace(".so", "");
                    Log.i("MSDKPIX", "Loading .so file: " + soName);
                    System.loadLibrary(soName);
                    return;
                }
            }
            Log.e("MSDKPIX", "SO file not found in the array: " + targetSoFile);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("MSDKPIX", "Error loading .so file for path: " + soFileName, e);
        }
    }

    /**
     * Builds the URI list with the core module first, then one entry per MSDKPIX subdirectory in
     * listing order. Each module's native library is loaded before its URI is added. All URIs go
     * through DoFile, and the verifier asset runs last. Per-module errors are printed and skipped,
     * so one bad module does not stop the rest.
     */
    private static void loadModules(boolean isHotUpdate) {
        // loadVM checks for a current activity before calling this.
        AssetManager assetManager = MSDKPlatform.getActivityCur().getAssets();

        long start = System.currentTimeMillis();
        // Scanned once and reused for every module's loadSoFile lookup.
        ArrayList<String> soFileArray = scanSoFiles();
        Log.d("MSDKPIX", "loadModules: scan cost " + (System.currentTimeMillis() - start) + " ms");
        ArrayList<String> uris = new ArrayList<>();
        uris.add(getModuleJSPath(isHotUpdate, MODULE_CORE));

        try {
            String[] subDirs = assetManager.list(MODULE_DIR);
            if (subDirs != null) {
                for (final String subDirName : subDirs) {
                    if (!MODULE_CORE.equals(subDirName)) {

                        try {
                            loadSoFile(soFileArray, subDirName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            uris.add(getModuleJSPath(isHotUpdate, subDirName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String uri : uris) {
            try {
                vm.DoFile(uri, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after all modules, outside any try block.
        vm.DoFile("asset://verifier", -1);
    }

    private static String getModuleJSPath(boolean isHotUpdate, String moduleName) {
        String uri = "asset://" + MODULE_DIR + "/" + moduleName;
        MSDKLog.d("", String.format("loadModule, uri: %s", uri));
        if (isHotUpdate == true) {
            try {
                String params = MSDKPIXHotUpdateManager.getHotUpdateParams(moduleName.startsWith("MSDKPIX") ? moduleName.substring("MSDKPIX".length()) : moduleName, moduleName,uri);
                String hotUri = MSDKPIXHotUpdateManager.HotUpdate(params, 1000);

                if (hotUri != null) {
                    // Trimmed so that a whitespace-only result counts as empty and the asset URI
                    // is kept.
                    hotUri = hotUri.trim();
                }

                if (TextUtils.isEmpty(hotUri) == false) {
                    MSDKLog.d("", String.format("params: %s, hotUpdateFileUri: %s", params, hotUri));
                    uri = hotUri;
                } else {
                    MSDKLog.e("", "hot-update uri is empty!");
                }

            } catch (Exception e) {
                MSDKLog.e("", "hot update failed!");
            }
        }
        return uri;
    }

    /**
     * Routes the message to messages when the VM exists and libraries are loaded, and otherwise to
     * cacheMsssage for the flush after module loading.
     */
    public static void sendAsyncMessage(String message) {
        if (vm != null && MSDKPIXInit.isLoadLibDone()) {
            messages.offer(message);
        } else {
            cacheMsssage.offer(message);
        }
    }

    /**
     * Called from OnMessage on the load-finished text; it empties the cache straight into the VM
     * rather than through messages.
     */
    private static void sendCacheMessage() {
        while (true) {
            String msg = cacheMsssage.poll();
            if (msg != null) {
                vm.SendMessage(msg, vm.VmId(),0);
            } else {
                return;
            }
        }
    }

    /**
     * Clamps the interval to 1..3000 ms and resets zero or negative values to 16; for example, 0
     * becomes 16 and 4000 becomes 3000.
     */
    public static void vmSetInterval(int interval) {
        MSDKLog.d("", "Pix VM set interval " + interval + " ms");
        if (interval > 0) {
            if (interval > PIXVM_TICK_INTERVAL_MAX) {
                MSDKLog.d("", "Pix VM interval too big : " + interval
                        + " ms, use max value : " + PIXVM_TICK_INTERVAL_MAX
                        + " ms");
                vmTickInterval = PIXVM_TICK_INTERVAL_MAX;
            } else {
                MSDKLog.d("", "Pix VM interval : " + interval + " ms");
                vmTickInterval = interval;
            }
        } else {
            MSDKLog.d("", "Pix VM interval too small : " + interval
                    + " ms, using default : " + PIXVM_TICK_INTERVAL_DEFAULT
                    + " ms");
            vmTickInterval = PIXVM_TICK_INTERVAL_DEFAULT;
        }
    }
}
