/*
 * Holds the sampling limits and sensor settings, with constructor defaults of frequency 50, test
 * server off, 12 scene files, 12 samples per day and 6 per run. TuringSMIImpl reads the daily and
 * per-run limits through the config manager to decide when to stop the engine and whether start
 * may run at all. Frequency and the test-server flag have only private setters, so outside code
 * can read them but not change them.
 */
package com.tencent.turingsmi.sdk;

public class TuringSMIConfig {
    // 日常单个应用最大上传的特征文件数量
    private int mMaxScenesFiles;
    // 日常单个应用最多产生的特征样本数
    private int mMaxSamplesLimitDaily;
    // 单个应用单次时长最多产生特征样本数
    private int mMaxSamplesLimitPerTime;
    private boolean mIsTestServer;
    private int mSensorFrequency;

    public TuringSMIConfig() {
        this.mSensorFrequency = 50;
        this.mIsTestServer = false;
        this.mMaxScenesFiles = 12;
        this.mMaxSamplesLimitDaily = 12;
        this.mMaxSamplesLimitPerTime = 6;
    }

    private void setSensorFrequency(int mSensorFrequency) {
        this.mSensorFrequency = mSensorFrequency;
    }

    private void setTestServer(boolean mIsTestServer) {
        this.mIsTestServer = mIsTestServer;
    }

    public int getMaxSamplesLimitDaily() {
        return mMaxSamplesLimitDaily;
    }

    public void setMaxSamplesLimitDaily(int samplesLimit) {
        mMaxSamplesLimitDaily = samplesLimit;
    }

    public int getMaxSamplesLimitPerTime() {
        return mMaxSamplesLimitPerTime;
    }

    public void setMaxSamplesLimitPerTime(int samplesLimit) {
        mMaxSamplesLimitPerTime = samplesLimit;
    }

    public int getMaxScenesFiles() {
        return mMaxScenesFiles;
    }

    public void setMaxScenesFiles(int maxScenesFiles) {
        mMaxScenesFiles = maxScenesFiles;
    }

    public int getSensorFrequency() {
        return mSensorFrequency;
    }

    public boolean isTestServer() {
        return mIsTestServer;
    }

}
