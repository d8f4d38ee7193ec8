/*
 * Replays a scripted sequence of Y-axis rotation degrees to a RotateChangeListener in place of a
 * real rotation detector. start reads the JSON object shared through FlipMockCache. For each entry
 * of its flip array it posts a delayed Handler message carrying that entry's degree, and the
 * Handler callback unpacks the degree and forwards it as a float. stop and destroy both remove
 * every pending message, so entries not yet delivered are dropped. The mock data must be stored in
 * FlipMockCache before start, because it is read only at that moment.
 */
package com.tencent.ams.music.widget.mock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.ams.music.widget.flipcard.FlipCardRotateDetector;
import com.tencent.ams.music.widget.flipcard.IBaseDetector;
import com.tencent.ams.music.widget.flipcard.ILogProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockDetector implements IBaseDetector {

    public static final String TAG = "MockDetector";

    // 反转角度
    public static final String DEGREE = "degree";

    // mock json数据中的翻转数组
    public static final String FLIP = "flip";

    public static final String TIME_FROM_START_MS = "timeFromStartMs";

    public static final int MSG_START_COUNT = 1000;

    public FlipCardRotateDetector.RotateChangeListener mListener;

    public ILogProxy mLogProxy;

    /**
     * Created without an explicit Looper, so it uses the constructing thread's Looper and degrees
     * are delivered on that thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            double degree = b.getDouble(DEGREE);
            callDegreeChanged(degree);
            return false;
        }
    });

    public MockDetector(Context context, FlipCardRotateDetector.RotateChangeListener listener,
                        ILogProxy logProxy) {
        mListener = listener;
        mLogProxy = logProxy;
    }

    private void callDegreeChanged(double degree) {
        if (mListener != null) {
            mListener.onDegreeYChanged((float) degree);
        }
    }

    @Override
    public void start() {
        startCount();
    }

    private void startCount() {
        JSONObject jsonData = FlipMockCache.getMockJsonData();
        if (jsonData == null) {
            mLogProxy.e(TAG, "mockJsonData is null", null);
            return;
        }
        try {
            mLogProxy.i(TAG, "mockJsonData start:" + jsonData);
            // A missing flip array or a malformed entry throws into the catch below, but entries
            // scheduled before the bad one still fire.
            JSONArray flip = jsonData.getJSONArray(FLIP);
            for (int i = 0; i < flip.length(); i++) {
                JSONObject jo = flip.getJSONObject(i);
                double degree = jo.getDouble(DEGREE);
                // Delays count from the start call, not from the previous entry: entries {30, 500}
                // and {60, 1200} deliver 30 at 500 ms and 60 at 1200 ms.
                int delayTime = jo.getInt(TIME_FROM_START_MS);
                Log.d(TAG, "degree: " + degree + " delayTime: " + delayTime);
                Message m = new Message();
                m.what = MSG_START_COUNT;
                Bundle b = new Bundle();
                b.putDouble(DEGREE, degree);
                m.setData(b);
                // Calling start again without stop schedules a second copy of every entry.
                mHandler.sendMessageDelayed(m, delayTime);
            }
        } catch (Exception e) {
            mLogProxy.e(TAG, "mockJsonData error", e);
        }

    }

    @Override
    public void stop() {
        stopCount();
    }

    @Override
    public void destroy() {
        stopCount();
    }

    private void stopCount() {
        mLogProxy.i(TAG, "mockJsonData stop");
        // Every scheduled message uses MSG_START_COUNT, so this clears the whole pending replay.
        mHandler.removeMessages(MSG_START_COUNT);
    }
}
