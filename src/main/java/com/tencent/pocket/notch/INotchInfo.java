/*
 * Contract for per-device checks: does the display have a cutout, and what size is it.
 */
package com.tencent.pocket.notch;

import android.content.Context;

public interface INotchInfo {
    boolean isNotchScreen(Context context);   //是否是挖孔屏
    int[] getNotchSize(Context context);      //挖空屏处刘海的大小
}
