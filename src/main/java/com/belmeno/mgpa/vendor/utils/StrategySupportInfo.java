package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

/**
 * A strategy-support report: the strategies and scene ids the phone supports, each list null until
 * its first item.
 */
public final class StrategySupportInfo {
    public ArrayList<VendorStrategy> strategyList;
    public ArrayList<Integer> sceneList;
}
