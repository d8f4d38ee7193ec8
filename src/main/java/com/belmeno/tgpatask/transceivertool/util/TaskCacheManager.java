package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Keeps the tasks received from probe_server in TGPA/.tgpatask until they have run, so a new
 * process can run them without asking the cloud again. Only used while the control config enables
 * the task cache; entries older than its taskStorageTime (seconds) are dropped.
 */
public class TaskCacheManager {
    private static final String CACHE_FILE = "TGPA/.tgpatask";
    private final LinkedHashMap<String, JSONObject> cache = new LinkedHashMap<>();

    private static class Holder {
        private static final TaskCacheManager INSTANCE = new TaskCacheManager();
    }

    private TaskCacheManager() {
    }

    public static TaskCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Loads the tasks a previous process left.
     */
    public synchronized void init() {
        cache.clear();
        String path = cachePath();
        if (!FileUtil.checkFileExsits(path)) {
            return;
        }
        try {
            JSONObject stored = new JSONObject(FileUtil.getStringFromFile(path));
            Iterator<String> ids = stored.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                cache.put(id, stored.getJSONObject(id));
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", "load task cache: " + e);
        }
    }

    public synchronized void addTaskCache(String id, TaskConfigSub task) {
        if (!TransceiverManager.getInstance().getControlConfig().getTaskCacheAvailable()) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("id", task.taskID);
            entry.put("name", task.name);
            entry.put("msg", new JSONObject(task.msg));
            entry.put("time", System.currentTimeMillis());
            cache.put(id, entry);
            save();
        } catch (Exception e) {
            LogUtil.e("TGPATask", "cache task: " + e);
        }
    }

    /**
     * The cached tasks that have not expired, oldest first.
     */
    public synchronized ArrayList<TaskConfigSub> getAllTask() {
        ArrayList<TaskConfigSub> tasks = new ArrayList<>();
        ControlConfig config = TransceiverManager.getInstance().getControlConfig();
        if (!config.getTaskCacheAvailable()) {
            return tasks;
        }
        long oldest = System.currentTimeMillis() - config.getTaskStorageTime() * 1000L;
        for (JSONObject entry : cache.values()) {
            if (entry.optLong("time") < oldest) {
                continue;
            }
            TaskConfigSub task = new TaskConfigSub();
            task.taskID = entry.optLong("id");
            task.name = entry.optString("name");
            JSONObject msg = entry.optJSONObject("msg");
            if (msg != null) {
                Iterator<String> keys = msg.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    task.msg.put(key, msg.optString(key));
                }
            }
            tasks.add(task);
        }
        return tasks;
    }

    public synchronized void delTask(String id) {
        if (cache.remove(id) != null) {
            save();
        }
    }

    private void save() {
        String path = cachePath();
        if (path.length() == 0 || !FileUtil.createFile(path)) {
            return;
        }
        FileUtil.saveFile(path, new JSONObject(cache).toString());
    }

    private static String cachePath() {
        String dir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        return dir.length() == 0 ? "" : dir + "/" + CACHE_FILE;
    }
}
