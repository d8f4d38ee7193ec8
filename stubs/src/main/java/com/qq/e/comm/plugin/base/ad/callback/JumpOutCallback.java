// Stand-in for the ad SDK (outside code): the host's callback for the open-app dialog.
package com.qq.e.comm.plugin.base.ad.callback;

import org.json.JSONObject;

public interface JumpOutCallback {
    void onCallback(JSONObject extraMessage);
}
