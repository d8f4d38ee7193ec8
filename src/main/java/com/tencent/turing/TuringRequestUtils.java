/*
 * Static helpers that build, check and merge report messages. They convert maps to string pairs
 * and test whether a TrackReport's first track has segments and samples. They also measure sample
 * time spans and append one message's tags or samples to another. Finally, they fill a
 * TrackReport's header fields from the environment, build constants and the info provider.
 */
package com.tencent.turing;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.turingsmi.sdk.ClientAttachInfo;
import com.tencent.turingsmi.sdk.DataUsageType;
import com.tencent.turingsmi.sdk.ITuringInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TuringRequestUtils {

  /**
   * Order follows HashMap iteration, not insertion; null or empty input gives an empty list, never
   * null.
   */
  public static ArrayList<StringPair> toDataItems(HashMap<String, String> hashMap) {
    ArrayList<StringPair> list = new ArrayList<StringPair>();
    if (hashMap == null || hashMap.isEmpty()) {
      return list;
    }

    for (Map.Entry<String, String> e : hashMap.entrySet()) {
      StringPair pair = new StringPair();
      pair.first = e.getKey();
      pair.second = e.getValue();
      list.add(pair);
    }
    return list;
  }

  /**
   * Appends references from sensorData.tags onto the first message, creating its list if it is
   * null; sensorData itself is not changed.
   */
  public static void mergeSegmentList(BatchMessage BatchMessage, BatchMessage sensorData) {
    if (BatchMessage == null || sensorData == null) {
      return;
    }
    if (BatchMessage.tags == null) {
      BatchMessage.tags = new ArrayList<TouchEventInfo>();
    }
    if (sensorData.tags != null) {
      BatchMessage.tags.addAll(sensorData.tags);
    }
  }

  /**
   * Looks only at the first track; any later tracks are ignored.
   */
  public static boolean hasSegments(TrackReport req) {
    if (req == null
        || req.tracks == null
        || req.tracks.isEmpty()
        || req.tracks.get(0) == null
        || req.tracks.get(0).tags == null
        || req.tracks.get(0).tags.isEmpty()) {
      return false;
    }
    return true;
  }

  public static StringPair buildTuringFdItem() {
    // getDeviceId is called twice, once to test and once to store; an empty id gives null instead
    // of a pair.
    if (!TextUtils.isEmpty(TuringFdManager.getInstance().getDeviceId())) {
      StringPair pair = new StringPair();
      pair.first = "turingFd";
      pair.second = TuringFdManager.getInstance().getDeviceId();
      return pair;
    }
    return null;
  }

  /**
   * True only when the first frame of the first track has a non-empty sample list.
   */
  public static boolean hasFrameData(TrackReport req) {
    if (req == null
        || req.tracks == null
        || req.tracks.isEmpty()
        || req.tracks.get(0) == null
        || req.tracks.get(0).frames == null
        || req.tracks.get(0).frames.isEmpty()
        || req.tracks.get(0).frames.get(0) == null
        || req.tracks.get(0).frames.get(0).sampleList == null
        || req.tracks.get(0).frames.get(0).sampleList.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Always returns a new object; with null info its fields keep their defaults.
   */
  public static SensorSummary toRequestInfo(ClientAttachInfo info) {
    SensorSummary req = new SensorSummary();
    if (info == null) {
      return req;
    }
    req.requestSeq = info.requestSeq;
    req.metaData = info.metaData;
    return req;
  }

  /**
   * Span across the first frame's samples: timestamps 1000 and 1450 give 450, and a single sample
   * gives 0; a report without frame data or segments also gives 0.
   */
  public static long getFrameTimeSpan(TrackReport req) {
    if (!hasFrameData(req) || !hasSegments(req)) {
      return 0;
    }
    ArrayList<Sample> frameList = req.tracks.get(0).frames.get(0).sampleList;
    Sample first = frameList.get(0);
    Sample last = frameList.get(frameList.size() - 1);
    if (first == null || last == null) {
      return 0;
    }
    return Math.abs(last.timestamp - first.timestamp);
  }

  /**
   * Gap from the last sample of lastReq to the first sample of cr: 2000 and 2300 give 300, and
   * Math.abs also gives 300 when the order is reversed. The result is 0 unless both reports have
   * frames and segments.
   */
  public static long getFrameTimeSpanBetween(TrackReport lastReq, TrackReport cr) {
    if (!(hasFrameData(lastReq)
        && hasSegments(lastReq)
        && hasFrameData(cr)
        && hasSegments(cr))) {
      return 0;
    }
    ArrayList<Sample> lastFrameList = lastReq.tracks.get(0).frames.get(0).sampleList;
    ArrayList<Sample> frameList = cr.tracks.get(0).frames.get(0).sampleList;
    Sample lastLastSample = lastFrameList.get(lastFrameList.size() - 1);
    Sample firstSample = frameList.get(0);
    return Math.abs(firstSample.timestamp - lastLastSample.timestamp);
  }

  /**
   * Appends the samples of segmentInfo's first frame onto lastSegmentInfo's first frame only;
   * other frames are untouched, and nothing happens if either list is missing.
   */
  public static void mergeFrameData(BatchMessage lastSegmentInfo, BatchMessage segmentInfo) {
    if (lastSegmentInfo == null
        || segmentInfo == null
        || lastSegmentInfo.frames == null
        || lastSegmentInfo.frames.isEmpty()
        || lastSegmentInfo.frames.get(0).sampleList == null
        || segmentInfo.frames == null
        || segmentInfo.frames.isEmpty()
        || segmentInfo.frames.get(0).sampleList == null) {
      return;
    }
    lastSegmentInfo.frames.get(0).sampleList.addAll(
        segmentInfo.frames.get(0).sampleList);
  }

  public static void fillRequestInfo(TuringEnvironment environment, TrackReport req,
      DataUsageType dataUsageType) {
    if (environment == null || req == null || dataUsageType == null) {
      return;
    }
    req.type = 301076;
    req.duration = 10;
    // IDENTIFY gives 0, IDENTIFY_TRAIN gives 3, and any other usage type gives 2.
    req.frameCount = DataUsageType.DATA_USAGE_TYPE_IDENTIFY == dataUsageType ? 0
        : DataUsageType.DATA_USAGE_TYPE_IDENTIFY_TRAIN == dataUsageType ? 3 : 2;
    // status takes the sensor mask kept in the environment's value store.
    req.status = environment.getValueStore().sensorMask;
    ITuringInfoProvider infoProvider = environment.getJob().getTInfoProvider();
    // Provider-based fields are set only when a provider exists; otherwise they keep whatever req
    // already held.
    if (infoProvider != null) {
      // Joins the two getSDCid results and the Android ID with underscores, in that order.
      req.label = AppInfoUtil.nullToEmpty(infoProvider.getSDCid(true))
          + "_"
          + AppInfoUtil.nullToEmpty(infoProvider.getSDCid(false))
          + "_"
          + AppInfoUtil.nullToEmpty(infoProvider.getAndroidId());
    }
    req.version = 2;
    // deviceModel gets Build.BRAND, osVersion gets the provider's model, sdkVersion gets
    // Build.FINGERPRINT and errorCode gets the SDK level; match fields by these assignments, not
    // by their names.
    req.deviceModel = Build.BRAND;
    if (infoProvider != null) {
      req.osVersion = AppInfoUtil.nullToEmpty(infoProvider.getModel());
    }
    req.quality = AppInfoUtil.getQuality(environment.getAppContext());
    req.appVersion = "APP_KEY_PLACEHOLDER";
    req.packageName = AppInfoUtil.getPackageName(environment.getAppContext());
    if (infoProvider != null) {
      req.channel = AppInfoUtil.nullToEmpty(infoProvider.getImsi());
    }
    req.sdkVersion = Build.FINGERPRINT;
    req.errorCode = Build.VERSION.SDK_INT;
    req.level = 10;
    if (infoProvider != null) {
      req.regionCode = AppInfoUtil.nullToEmpty(infoProvider.getImei());
    }
  }
}
