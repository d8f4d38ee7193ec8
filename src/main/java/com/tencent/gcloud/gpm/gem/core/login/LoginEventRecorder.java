/*
 * Collects login stage events per category in a shared hub and turns them into flat string maps
 * for the ReportHints callback. init must run first, because record throws until the callback is
 * set. A category is reported in two cases. The first is when record gets an ending event, with
 * isBack 0. The second is when an activity stops and the category's last event does not need
 * authorization; that report runs on the handler's thread with isBack 1. Custom parameters for a
 * category join its next report and are then emptied.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.app.Activity;
import android.os.Handler;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoginEventRecorder {

    private static LoginEventHub sEventHub = new LoginEventHub();

    /**
     * Null until init; record treats null as not yet initialized.
     */
    private static ReportHints sReportHints = null;
    /** 自定义参数 **/
    private static Map<String, Map<String, String>> customMap_InLogin = new ConcurrentHashMap<String, Map<String, String>>();


    /**
     * Set in init; the activity-stop hook posts its reporting work to this handler.
     */
    private static Handler sReportHandler = null;

    /**
     * Receives a category and the flat key/value map built by events2Map.
     */
    public interface ReportHints {
        void needReport(String eventCategory, Map<String, String> eventsMap);
    }

    public static void init(Handler i_loginthreadHandler, ReportHints reportHint) {
        if (reportHint == null) {
            throw new IllegalArgumentException("reportHints can not be null");
        }
        sReportHandler = i_loginthreadHandler;
        sReportHints = reportHint;
        LoginEvent.init();
        // Each activity stop schedules one pass over all pending categories on the report handler.
        ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                try {
                    sReportHandler.post(new Runnable() {
                        public void run() {
                            try {
                                Set<String> i_total_eventCategory = new HashSet<String>(sEventHub.getAllEventCategory());
                                // The loop runs over a copy of the key set, since consumeAll clears
                                // the backing map during the loop.
                                for (String itemval : i_total_eventCategory ){
                                    LoginEvent lastEvent = sEventHub.getLastEvent(itemval);
                                    // A category waiting on user authorization is skipped and
                                    // stays unreported; later categories are still reported.
                                    if( lastEvent != null && !lastEvent.nextStageNeedAuthorize ){
                                        // Takes the category's events and removes the category
                                        // from the hub.
                                        List<LoginEvent> allEvent = sEventHub.consumeAll(itemval);
                                        // isBack true marks a report triggered by an activity
                                        // stop.
                                        sReportHints.needReport(itemval, events2Map(itemval, allEvent, true));
                                    }else {
                                        continue;
                                    }
                                }
                            } catch (Throwable throwable) {
                                GPMLogger.d("CallRecorder onActivityStopped exception: " + throwable);
                            }
                        }
                    });
                }catch (Throwable throwable){

                }
            }
        });
    }


    /**
     * 记录一个登录阶段事件，事件结束时上报该分类下的所有事件
     */
    public static void record(final String eventCategory, final int stage, final boolean i_succeeded, final boolean finished,
            final String eventDesc, final boolean nextStageNeedAuthorize) {
        if (sReportHints == null) {
            throw new IllegalStateException("LoginEventRecorder has not initialized yet");
        }
        final String capital_eventCategory = eventCategory;

        final LoginEvent event = new LoginEvent( capital_eventCategory, stage, i_succeeded, finished, eventDesc, nextStageNeedAuthorize );
        GPMLogger.d("postStepEvent Record " + event);
        try {
            // The event is stored before the end check, so the ending event itself is part of the
            // report.
            sEventHub.put(capital_eventCategory, event);
            // Ending events report and clear their own category; other events only accumulate
            // until an end or an activity stop.
            if (event.isEnd()) {
                if (event.succeeded) {
                    // The dispatch code differs by case: 3 for a successful end, 2 for a failed
                    // end, 1 for a stage that does not end.
                    GPMLogger.dispatch(3, "SetEvent");
                } else {
                    GPMLogger.dispatch(2, "SetEvent");
                }
                List<LoginEvent> allEvent = sEventHub.consumeAllAndReset(capital_eventCategory);
                // isBack false marks a report triggered by an ending event.
                sReportHints.needReport(capital_eventCategory, events2Map(capital_eventCategory, allEvent, false));
            } else {
                GPMLogger.dispatch(1, "SetEvent");
            }
        } catch (Exception e) {
            // Failures from the hub or the callback are logged, not thrown.
            GPMLogger.w(e, "Record event failed");
        }
    }

    /**
     * The first map given for a category is stored by reference; later calls copy into that same
     * map. The caller's map can therefore gain entries, and it is cleared by events2Map.
     */
    public static void addCustomParams(String i_eventCategory, Map<String, String> i_mapInfo) {
        if (customMap_InLogin != null) {
            Map<String, String> j_mapInfo = customMap_InLogin.get(i_eventCategory);
            if (j_mapInfo != null) {
              j_mapInfo.putAll(i_mapInfo);
            } else {
                customMap_InLogin.put(i_eventCategory, i_mapInfo);
            }
        }
    }

    /**
     * Builds the report map from the events in list order and then appends the category's custom
     * entries.
     */
    private static Map<String, String> events2Map(String eventCategory, List<LoginEvent> eventList, boolean isBack) {
        if (eventList.isEmpty()) {
            // An empty list yields an empty map with no isBack key.
            return Collections.emptyMap();
        }
        // 自定义字段的个数
        int mapCustomSize = 0;
        if(customMap_InLogin.get(eventCategory) != null) {
            mapCustomSize = customMap_InLogin.get(eventCategory).size();
        }

        // Capacity is two keys per event, one for isBack, plus the custom entries; for example, 3
        // events and 2 custom entries give 9.
        Map<String, String> eventsMap = CollectionCompat.createMap(eventList.size() * 2 + 1 + mapCustomSize);

        eventsMap.put("isBack", String.valueOf(isBack ? 1 : 0)); // 1：在 Activity 停止时上报

        for (LoginEvent event : eventList) {
            // Keys come from the stage number, so a repeated stage keeps only its later event. For
            // example, stage 2 succeeding with message ok gives s2 = "true_ok", and a null message
            // gives "true_null".
            eventsMap.put("s" + event.stage, "" + event.succeeded + "_" + event.extraMsg);
            eventsMap.put("t" + event.stage, String.valueOf(event.delayFromLastStage));
        }
        // 附加自定义字段
        Map<String, String> j_mapInfo = customMap_InLogin.get(eventCategory);
        if (j_mapInfo != null) {
            // Custom entries are added last, so a custom key such as s1 overwrites the stage
            // entry.
            eventsMap.putAll(j_mapInfo);
            // The map is emptied in place and stays registered, so later addCustomParams calls add
            // to it.
            j_mapInfo.clear(); // 清空过去的值
        }

        return eventsMap;
    }
}
