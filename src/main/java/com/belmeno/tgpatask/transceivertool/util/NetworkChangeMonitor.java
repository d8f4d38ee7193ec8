/*
 * Records connectivity changes as timestamped old and new network descriptions that can be queried
 * by time window. register installs a receiver for the connectivity broadcast on the app context
 * held by TransceiverManager. Each broadcast hands ThreadPoolManager a task that refreshes
 * TransceiverManager's network info and appends an entry to eventList. unregister removes the
 * receiver, and both return early when the feature is switched off in the control config or no app
 * context is set. eventList is locked on itself, since the executor writes it while
 * getNetworkChangeInfo reads it.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.ArrayList;
import java.util.Locale;

public class NetworkChangeMonitor {
    private NetworkChangeMonitor() {

    }

    /**
     * The holder class creates the singleton lazily on first getInstance, with thread safety from
     * class initialization.
     */
    private static class NetworkChangeMonitorInstance {
        private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    }

    public static NetworkChangeMonitor getInstance() {
        return NetworkChangeMonitorInstance.INSTANCE;
    }

    /**
     * Non-null exactly while a receiver is registered, which blocks a second register and an
     * unregister before register.
     */
    BroadcastReceiver listener = null;
    ArrayList<Pair<Long, String>> eventList = new ArrayList<>();

    public void register() {
        if (!TransceiverManager.getInstance().getControlConfig().getNetChangeAvailable()) {
            LogUtil.e("TGPATask", "netChange func has been closed");
            return;
        }
        if (TransceiverManager.getInstance().getAppContext()==null){
            LogUtil.e("TGPATask","还未进行有效初始化");
            return;
        }
        if (listener != null) {
            LogUtil.w("TGPATask", "已经注册了监听网络切换");
            return;
        }

        try {
            synchronized (eventList) {
                // Entries from an earlier registration are dropped so queries only see the current
                // session.
                eventList.clear();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            listener = getNetworkChangeReceiver();
            TransceiverManager.getInstance().getAppContext().registerReceiver(listener, filter);
            LogUtil.i("TGPATask", "start netChange monitor success");

        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
        }
    }

    public void unregister() {
        if (!TransceiverManager.getInstance().getControlConfig().getNetChangeAvailable()) {
            LogUtil.e("TGPATask", "netChange func has been closed");
            return;
        }
        if (TransceiverManager.getInstance().getAppContext()==null){
            LogUtil.e("TGPATask","还未进行有效初始化");
            return;
        }
        if (listener == null) {
            LogUtil.w("TGPATask", "regester netChange monitor firstly");
            return;
        }

        try {
            TransceiverManager.getInstance().getAppContext().unregisterReceiver(listener);
            LogUtil.w("TGPATask", "stop netChange monitor success");
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TGPATask", String.format("stop netChange monitor ERROR:%s", e.toString()));
        }
    }


    private BroadcastReceiver getNetworkChangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.i("TGPATask", String.format("onReceive:%s", action));
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    LogUtil.i("TGPATask", "CONNECTIVITY_CHANGE");

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            long timeStamp = System.currentTimeMillis();
                            // The old value is captured before refreshNetworkInfo updates
                            // netaccesstype, so each entry reads "<ms> <old> <new>;".
                            String oldInfo = String.format(Locale.ENGLISH, "%d %s", timeStamp, TransceiverManager.getInstance().netaccesstype);
                            TransceiverManager.getInstance().refreshNetworkInfo();

                            String info = String.format("%s %s;", oldInfo, TransceiverManager.getInstance().netaccesstype);
                            synchronized (eventList) {
                                // Once more than 64 entries are held, the whole list is dropped
                                // before the add, so at most 65 entries remain.
                                if (eventList.size() > 64) {
                                    eventList.clear();
                                }
                                eventList.add(new Pair<>(timeStamp, info));
                            }

                        }
                    };
                    ThreadPoolManager.getInstance().executeTaskBySingleExecutor(r);
                }

            }
        };
    }

    /**
     * Joins, in insertion order, the entries whose timestamp satisfies startTime <= t < endTime;
     * returns "" when none match.
     */
    public String getNetworkChangeInfo(long startTime, long endTime) {
        StringBuilder sb = new StringBuilder();
        synchronized (eventList) {
            for (Pair<Long, String> netChange : eventList) {
                if (netChange.first >= startTime && netChange.first < endTime) {
                    sb.append(netChange.second);
                }
            }
        }
        return sb.toString();
    }
}
