package com.tencent.qimei.webview.util;

/**
 * Holds the state object of the X5 web view core; null while no core is loaded.
 */
public final class X5StateController {
    public final Object state;

    public X5StateController(Object state) {
        this.state = state;
    }
}
