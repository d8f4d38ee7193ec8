package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.report.Reporter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Reports an event whose fields are given as a JSON object, off the caller's thread. */
public class ReportAsyncTask {
    private final String event;
    private final String json;

    public ReportAsyncTask(String event, String json) {
        this.event = event;
        this.json = json;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    HashMap<String, String> map = new HashMap<>();
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, object.optString(key));
                    }
                    Reporter.report(event, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "tgpa_report").start();
    }
}
