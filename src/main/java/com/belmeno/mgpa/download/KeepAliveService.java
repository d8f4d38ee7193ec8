package com.belmeno.mgpa.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the game's process alive while it is in the background: a foreground service whose
 * notification shows the title and icon KeepAliveHelper gives (intent extras "update_title" and
 * "update_icon", or the binder's bringServiceToForeground).
 */
public class KeepAliveService extends Service {
    static final String CHANNEL_ID = "mgpa_keep_alive";
    static final int NOTIFICATION_ID = 0x4d475041;

    private final KeepAliveServiceLocalBinder binder = new KeepAliveServiceLocalBinder();
    private boolean foreground;
    private String title = "";
    private int icon;

    public class KeepAliveServiceLocalBinder extends Binder {
        public void bringServiceToForeground(String title, int icon) {
            KeepAliveService.this.title = title;
            KeepAliveService.this.icon = icon;
            startInForeground();
        }

        public boolean isStartForeground() {
            return foreground;
        }

        public void stopForeground() {
            foreground = false;
            KeepAliveService.this.stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A start with the extras shows them; the service is foreground from its first start on. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            title = intent.getStringExtra("update_title") == null ? title : intent.getStringExtra("update_title");
            icon = intent.getIntExtra("update_icon", icon);
        }
        startInForeground();
        return START_STICKY;
    }

    private void startInForeground() {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        foreground = true;
    }

    private Notification buildNotification() {
        int smallIcon = icon != 0 ? icon : getApplicationInfo().icon;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title.isEmpty() ? getPackageName() : title,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(title).setSmallIcon(smallIcon).setOngoing(true).build();
    }
}
