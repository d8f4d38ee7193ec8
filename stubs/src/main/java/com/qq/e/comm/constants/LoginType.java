// Stand-in for the ad SDK (outside code): login types of the ad request.
package com.qq.e.comm.constants;

public enum LoginType {
    Unknow, WeiXin, QQ
}
