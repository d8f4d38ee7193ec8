// Stand-in for the ad SDK (outside code): login parameters of an ad request.
package com.qq.e.comm.constants;

public class LoadAdParams {
    private LoginType loginType = LoginType.Unknow;
    private String loginAppId;
    private String loginOpenid;

    public void setLoginType(LoginType loginType) { this.loginType = loginType; }

    public void setLoginAppId(String loginAppId) { this.loginAppId = loginAppId; }

    public void setLoginOpenid(String loginOpenid) { this.loginOpenid = loginOpenid; }
}
