/*
 * Replays a scripted series of degree values as if a sensor produced them. register reads the
 * "scroll" array from MockDataSource and posts one delayed message per item, each carrying its
 * degree. The handler passes each degree to callDegreeChanged when its delay runs out. unregister
 * drops pending messages and clears the flag, so a later register replays the whole script from
 * the start.
 */
package com.tencent.ams.music.mock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.ams.music.widget.IDegreeDetector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockDegreeDetector extends IDegreeDetector {

  private static final int WHAT_MOCK_SENSOR = 1000;
  private static final String TAG = "MockDetector";

  /**
   * Makes repeated register calls a no-op until unregister runs, so the script is not posted
   * twice.
   */
  private volatile boolean registered = false;

  private final Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      double degree = msg.getData().getDouble("degree");
      callDegreeChanged(degree);
      return false;
    }
  });

  public MockDegreeDetector(Context context,
      OnDegreeChangedListener listener) {
    super(context, listener, false);
  }

  @Override
  public void register() {
    if (registered) {
      return;
    }
    registered = true;
    scheduleMockEvents();
  }

  private void scheduleMockEvents() {
    JSONObject mockJsonData = MockDataSource.getMockJsonData();
    if (mockJsonData == null) {
      Log.e(TAG, "mockJsonData is null");
      return;
    }

    try {
      Log.i(TAG, "mockJsonData start:" + mockJsonData);
      JSONArray scrollItems = mockJsonData.getJSONArray("scroll");
      for (int i = 0; i < scrollItems.length(); i++) {
        JSONObject item = scrollItems.getJSONObject(i);
        double degree = item.getDouble("degree");
        // Every message is posted in this loop, so each delay counts from the register call, not
        // from the previous item; items at 0, 500 and 1200 ms fire at those offsets.
        int delayTime = item.getInt("timeFromStartMs");
        Log.d(TAG, "degree: " + degree + " delayTime: " + delayTime);
        Message msg = new Message();
        msg.what = WHAT_MOCK_SENSOR;
        Bundle bundle = new Bundle();
        bundle.putDouble("degree", degree);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, delayTime);
      }
    } catch (Exception e) {
      Log.e(TAG, "mockJsonData error", e);
    }
  }

  @Override
  public void unregister() {
    cancelMockEvents();
    registered = false;
  }

  private void cancelMockEvents() {
    Log.i(TAG, "mockJsonData stop");
    // Only messages still waiting in the queue are removed; degrees already delivered stay
    // delivered.
    handler.removeMessages(WHAT_MOCK_SENSOR);
  }
}
