/*
 * Receives each delay result, in milliseconds or the failure marker.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

/**
 * 获取延时的监听者
 */
interface IOnGetDelayListener {
    void onGetDelay(short delayMills);
}
