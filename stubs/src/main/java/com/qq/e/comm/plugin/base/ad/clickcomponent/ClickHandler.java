// Stand-in for the ad SDK (outside code): what handles a click in the ad's view.
package com.qq.e.comm.plugin.base.ad.clickcomponent;

import android.content.Context;

public interface ClickHandler {
    Context getContext();

    void fireRealClickEvent();

    void notifySystemWindowShow();
}
