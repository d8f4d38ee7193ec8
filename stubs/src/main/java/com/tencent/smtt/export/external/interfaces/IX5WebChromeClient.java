// Stand-in for the X5 chrome client interface (com.tencent.smtt.export.external.interfaces, outside code): its custom-view callback.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
