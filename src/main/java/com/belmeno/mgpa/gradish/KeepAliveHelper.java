/*
 * Keeps a foreground KeepAliveService running with a configurable title and icon. startKeepAlive
 * parses a JSON argument, stores any usable title and icon in shared fields, then starts or binds
 * the service. On Android O and later the first call only binds; onServiceConnected stores the
 * local binder, starts the service with startForegroundService and promotes it through the binder.
 * Later calls reuse the stored binder, and the promotion is posted to the main thread when the
 * service is not yet in the foreground. stopKeepAlive demotes the service and unbinds, and
 * onServiceDisconnected clears the binder.
 */
package com.belmeno.mgpa.gradish;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belmeno.mgpa.download.KeepAliveService;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONObject;

public class KeepAliveHelper {
    public static final String TAG = SdkTag.PREFIX + "_KeepAliveHelper";
    private static volatile KeepAliveHelper instance = null;
    private String title = "";
    /**
     * Defaults to the application's own icon resource and is read when the instance is built, so
     * AppUtil's context must be available before the first getInstance call.
     */
    private int icon = AppUtil.getAppContext().getApplicationInfo().icon;
    private KeepAliveService.KeepAliveServiceLocalBinder binder;

    /**
     * Double-checked lazy creation: the volatile field lets other threads see the finished
     * instance without locking, and the inner check stops two racing callers from each building
     * one.
     */
    public static KeepAliveHelper getInstance() {
        if (instance == null) {
            synchronized (KeepAliveHelper.class) {
                if (instance == null) {
                    instance = new KeepAliveHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so foregroundTask runs on the main thread whichever thread calls
     * startKeepAlive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable foregroundTask = new Runnable() {
        @Override
        public void run() {
            // The binder can be cleared by onServiceDisconnected between posting and running,
            // hence the check.
            if (binder != null) {
                binder.bringServiceToForeground(title, icon);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service != null) {
                try {
                    // The cast only succeeds if the service returns this local binder class; if it
                    // fails, the exception is caught below and binder stays null.
                    binder = (KeepAliveService.KeepAliveServiceLocalBinder) service;
                    Context context = AppUtil.getAppContext();
                    Intent in = new Intent(context, KeepAliveService.class);
                    in.putExtra("update_icon", icon);
                    in.putExtra("update_title", title);
                    // Below O this callback is not reached through startKeepAliveService, which
                    // uses startService there instead of binding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(in);
                        binder.bringServiceToForeground(title, icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            binder = null;
        }
    };

    private void updateTitleAndIcon(String updateTitle, String updateIcon) {
        // The name is trimmed and looked up among the app's drawable resources. For example, "
        // ic_keep" becomes "ic_keep". getIdentifier returns 0 when there is no match, so the
        // previous icon is kept and an error is logged.
        if (!StringUtil.isNullChar(updateIcon)) {
            int id = AppUtil.getAppContext().getResources().
                    getIdentifier(updateIcon.trim(), "drawable",
                            AppUtil.getAppContext().getPackageName());
            if (id != 0) {
                icon = id;
            } else {
                LogUtil.e(TAG, " updateIcon is not found: " + updateIcon);
            }
        }
        // A null or empty title keeps the previous one; fields persist across calls, so keys left
        // out of the JSON keep their earlier values.
        if (!StringUtil.isNullChar(updateTitle)) {
            title = updateTitle;
        }
    }

    private void startKeepAliveService() {
        try {
            Context context = AppUtil.getAppContext();
            Intent in = new Intent(context, KeepAliveService.class);
            in.putExtra("update_icon", icon);
            in.putExtra("update_title", title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Three cases on O and later: no binder yet binds, and promotion happens in
                // onServiceConnected; bound but not foreground restarts and posts foregroundTask;
                // already foreground only re-sends the intent with the current title and icon.
                if (binder == null) {
                    context.bindService(in, connection, Context.BIND_AUTO_CREATE);
                } else if (!binder.isStartForeground()) {
                    context.startForegroundService(in);
                    handler.post(foregroundTask);
                } else {
                    context.startForegroundService(in);
                }
            } else {
                context.startService(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * arg must be a JSON object with optional "title" and "resId" strings. Malformed JSON throws
     * inside the try, so nothing is updated or started.
     */
    public void startKeepAlive(String arg) {
        try {
            if (!AppConfigHolder.getInstance().config.keepAliveEnabled) {
                LogUtil.d(TAG, "[startKeepAlive]: keep alive func is closed.");
                return;
            }
            JSONObject jsonObject = new JSONObject(arg);
            String title = jsonObject.optString("title", "");
            String icon = jsonObject.optString("resId", "");
            updateTitleAndIcon(title, icon);
            startKeepAliveService();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopKeepAlive() {
        try {
            if (!AppConfigHolder.getInstance().config.keepAliveEnabled) {
                LogUtil.d(TAG, "[startKeepAlive]: keep alive func is closed.");
                return;
            }
            if (binder != null) {
                binder.stopForeground();
            }
            // Android throws IllegalArgumentException when unbinding a connection that was never
            // bound; the catch below turns that into a log line.
            AppUtil.getAppContext().unbindService(connection);
        } catch (Exception e) {
            LogUtil.e(TAG, "[stopKeepAlive]: stop exception.");
        }
    }

}
