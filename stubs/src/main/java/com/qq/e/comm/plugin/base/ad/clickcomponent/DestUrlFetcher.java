// Stand-in for the ad SDK (outside code): asks the ad server for a click's landing page (click id, URL).
package com.qq.e.comm.plugin.base.ad.clickcomponent;

import android.util.Pair;

public interface DestUrlFetcher {
    Pair<String, String> fetchDestUrl(ClickInfo clickInfo);
}
