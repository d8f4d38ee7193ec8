/*
 * Public entry point that holds a weak reference to the host activity and an event listener.
 * OpenUrl checks the calling thread and the activity, starts or reuses the embed engine, runs
 * one-time init of OpenPlatformMgr, EntryActionMgr and LiteClient, starts the SDK VM if needed,
 * and then sends the request. The static block loads both native libraries when the class is first
 * initialized.
 */
package com.pelronix.entrylite;

import android.app.Activity;

import com.pelronix.embedded.EPxSystemFontLoadType;
import com.pelronix.embedded.PxEmbedMgr;

import java.lang.ref.WeakReference;

public class PxEntryLite {
    static {
        System.loadLibrary("PxGameletCore");
        System.loadLibrary("PxEntryLite");
    }

    /**
     * Weak so it does not keep the activity alive; GetActivity returns null before SetActivity or
     * after the activity is collected.
     */
    private static WeakReference<Activity> gMainActivity = null;
    private static boolean gGlobalInited = false;

	private static IPxEntryLiteListener gEventListener = null;

	static void PushMessage(int code, String data) {
		// Read into a local so the listener cannot change between the null check and the call;
		// with no listener the message is dropped.
		IPxEntryLiteListener listener = gEventListener;
		if (listener != null) {
			listener.OnResult(code, data);
		}
	}

    /**
     * 获取当前设置的主activity
     */
    public static Activity GetActivity() {
        return (gMainActivity == null) ? null : gMainActivity.get();
    }

    /**
     * 设置主activity,openurl时创建的窗口使用顶层Window
     */
    public static void SetActivity(Activity activity) {
        // Passing null gives a reference whose get() is null, so OpenUrl then returns
        // ACTIVITY_NOT_SET.
        gMainActivity = new WeakReference<Activity>(activity);
    }

	/**
     * 监听事件
     */
	public static void SetEventListener(IPxEntryLiteListener listener) {
		gEventListener = listener;
	}

    /**
     * 必须在主线程调用
     *
     * 按需初始化PxEmbed、OpenPlatform、LiteClient并启动openplatform vm，然后发送请求
     */
    public static int OpenUrl(String url) {
        // 该方法只能在主线程调用
        if (!Utils.IsInMainThread()) {
            Logger.Error("PxEntryLite OpenUrl error, must only be called from main thread");
            return EOpenUrlErrorCode.NOT_IN_MAIN_THREAD.getValue();
        }

        // 必须保证Activity被正确设置
        Activity mainActivity = GetActivity();
        if (mainActivity == null) {
            Logger.Error("PxEntryLite OpenUrl error, activity not set");
            return EOpenUrlErrorCode.ACTIVITY_NOT_SET.getValue();
        }

        // 确保PxEmbed初始化成功
        if (!PxEmbedMgr.IsStartUp()) {
            // 设置字体能力
            PxEmbedMgr.NativeFontAbility(true);
            PxEmbedMgr.SystemFontAbility(true, EPxSystemFontLoadType.EPxSystemFontLoadEmpty, true);

            // 启动PxEmbed
            if (PxEmbedMgr.StartUp(mainActivity, 0, "GAMELET") < 0) {
                Logger.Error("PxEntryLite OpenUrl error, startup failed");
                return EOpenUrlErrorCode.EMBED_STARTUP_FAILED.getValue();
            }
        } else {
            // When the engine is already up, ThreadInit runs instead of the font setup and
            // StartUp.
            PxEmbedMgr.ThreadInit();
        }

        // 默认开启键盘虚拟浮层
        PxEmbedMgr.SetEnableKeyboardOverlay(true);

        // 初始化OpenPlatform以及LiteClient
        if (!gGlobalInited) {
            // 初始化openplatform
            if (OpenPlatformMgr.Initialize() != 0) {
                Logger.Error("PxEntryLite OpenUrl error, openplatform initialize failed");
                // gGlobalInited stays false on this path, so the next OpenUrl retries the whole
                // one-time init.
                return EOpenUrlErrorCode.GAMELET_STARTUP_FAILED.getValue();
            }

            // 初始化EntryActionMgr
            EntryActionMgr.Initialize();

            // 初始化LiteClient
            LiteClient.Initialize();

            gGlobalInited = true;
        }

        // 启动openplatform vm
        if (!OpenPlatformMgr.IsSdkVMStartUp()) {
            OpenPlatformMgr.StartUpSdkVM();
        }

        // 发送请求
        return LiteClient.SendRequest(url);
    }
}
