package com.tencent.gcloud.gpm.qcc;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Device-class rules, one JSON object:
 * <pre>
 * {"version": 3,
 *  "configs": {"&lt;key&gt;": {"levels": [1, 2, 3],
 *                          "model": {"&lt;brand&gt; &lt;model&gt;": 3},
 *                          "gpu": {"adreno": {"600": [610, 640]}, "mali": {"g": [52, 72]},
 *                                  "malimc": {"g": [52, 72]}, "powervr": {"ge": [8300, 8320]},
 *                                  "tegra": {"x1": [0, 0]}}}}}
 * </pre>
 * A device listed under "model" gets its level directly. Otherwise the GPU renderer picks the
 * vendor and series, and the series thresholds pick the level (entry i is the smallest number that
 * reaches levels[i + 1]; missing entries repeat the last one). A device that matches nothing gets
 * the lowest level.
 */
public class QccJudgerMultiVersion {
    public static final int ERR_NO_KEY = -1003;
    public static final int ERR_NO_RULE = -1008;

    private JSONObject mConfigs;
    private int mVersion = 0;

    public boolean parseQccFile(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            mConfigs = root.getJSONObject("configs");
            mVersion = root.optInt("version", 0);
            return true;
        } catch (Exception e) {
            GPMLogger.e("parse qcc failed: " + e.getMessage());
            mConfigs = null;
            return false;
        }
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Level of the device for rule set dclsKey; ERR_NO_KEY when the set is missing, ERR_NO_RULE
     * when it has no levels.
     */
    public int judgeDcls(Map<String, String> deviceParam, String dclsKey) {
        if (mConfigs == null || dclsKey == null || !mConfigs.has(dclsKey)) {
            return ERR_NO_KEY;
        }
        JSONObject config = mConfigs.optJSONObject(dclsKey);
        JSONArray levelArray = config == null ? null : config.optJSONArray("levels");
        if (levelArray == null || levelArray.length() == 0) {
            return ERR_NO_RULE;
        }
        int[] levels = toInts(levelArray);

        JSONObject models = config.optJSONObject("model");
        String device = (deviceParam.get(QccHandlerBase.PARAM_BRAND) + " " + deviceParam.get(QccHandlerBase.PARAM_MODEL)).toLowerCase(Locale.US);
        if (models != null) {
            Iterator<String> keys = models.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.toLowerCase(Locale.US).equals(device)) {
                    return models.optInt(key, levels[0]);
                }
            }
        }

        JSONObject gpu = config.optJSONObject("gpu");
        String renderer = deviceParam.get(QccHandlerBase.PARAM_GPU);
        if (gpu == null || renderer == null) {
            return levels[0];
        }
        String[] tokens = renderer.toLowerCase(Locale.US).trim().split("[\\s\\-()]+");
        if (tokens.length == 0) {
            return levels[0];
        }
        String vendor = tokens[0];
        if ("mali".equals(vendor) && gpu.has("malimc")) {
            int result = vendorOf("malimc", gpu.optJSONObject("malimc"), levels.length).checkDeviceClassByGpu(tokens, levels, levels.length);
            if (result != -10040) {
                return result;
            }
        }
        if ("nvidia".equals(vendor)) {
            vendor = "tegra";
        }
        JSONObject series = gpu.optJSONObject(vendor);
        AbstractGpuVendorBase judge = series == null ? null : vendorOf(vendor, series, levels.length);
        return judge == null ? levels[0] : judge.checkDeviceClassByGpu(tokens, levels, levels.length);
    }

    private static AbstractGpuVendorBase vendorOf(String vendor, JSONObject series, int level) {
        AbstractGpuVendorBase base;
        switch (vendor) {
            case "adreno":
                base = new GpuVendorAdreno(vendor, level);
                break;
            case "mali":
                base = new GpuVendorMali(vendor, level);
                break;
            case "malimc":
                base = new GpuVendorMaliMc(vendor, level);
                break;
            case "powervr":
                base = new GpuVendorPowerVR(vendor, level);
                break;
            case "tegra":
                base = new GpuVendorTegra(vendor, level);
                break;
            default:
                return null;
        }
        if (series != null) {
            Iterator<String> keys = series.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray thresholds = series.optJSONArray(key);
                base.addSeries(key.toLowerCase(Locale.US), new SeriesParam(thresholds == null ? null : padded(toInts(thresholds), level)));
            }
        }
        return base;
    }

    /**
     * The vendor checks read one threshold per level.
     */
    private static int[] padded(int[] values, int level) {
        if (values.length >= level) {
            return values;
        }
        int[] out = java.util.Arrays.copyOf(values, level);
        for (int i = values.length; i < level; i++) {
            out[i] = values.length == 0 ? 0 : values[values.length - 1];
        }
        return out;
    }

    private static int[] toInts(JSONArray array) {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }
}
