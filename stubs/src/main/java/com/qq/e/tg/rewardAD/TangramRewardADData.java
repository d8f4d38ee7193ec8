// Stand-in for the ad SDK (outside code): data of the ad being played.
package com.qq.e.tg.rewardAD;

public class TangramRewardADData {
}
