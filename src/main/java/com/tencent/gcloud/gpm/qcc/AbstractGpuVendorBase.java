package com.tencent.gcloud.gpm.qcc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Series thresholds of one GPU vendor. Subclasses read the renderer tokens (index 0 is the
 * vendor) and pick a level from validLevel.
 */
public abstract class AbstractGpuVendorBase {
    /**
     * Value of the last string isValidInt accepted.
     */
    static int sValidNumber = 0;

    final Map<String, SeriesParam> seriesMap = new HashMap<>();
    /**
     * Series keys in rule-file order.
     */
    final List<String> seriesInOrderList = new ArrayList<>();

    AbstractGpuVendorBase(String vendor, int level) {
    }

    void addSeries(String series, SeriesParam param) {
        seriesMap.put(series, param);
        seriesInOrderList.add(series);
    }

    static boolean isValidInt(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        try {
            sValidNumber = Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    abstract int checkDeviceClassByGpu(String[] gpus, int[] validLevel, int level);
}
