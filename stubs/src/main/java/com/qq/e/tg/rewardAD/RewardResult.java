// Stand-in for the ad SDK (outside code): the reward granted by a rewarded ad.
package com.qq.e.tg.rewardAD;

public class RewardResult {
}
