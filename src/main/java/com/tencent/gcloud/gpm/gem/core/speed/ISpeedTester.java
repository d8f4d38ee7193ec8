/*
 * Contract for probing the delay to an address and port within a timeout; failure returns
 * GET_DELAY_FAILED.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

/**
 * 延时探测依赖模块
 */
interface ISpeedTester {

    short GET_DELAY_FAILED = -1;
    
    void setOnDelayListener(IOnGetDelayListener onGetDelayListener);

    /**
     * 获取IP延迟信息
     * @return short::GET_DELAY_FAILED 代表失败
     */
    short getDelay(InetAddress ip, int port, int timeoutMills);

    void release();
}
