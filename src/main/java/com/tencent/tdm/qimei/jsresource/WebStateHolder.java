/*
 * Holds one shared X5StateController, built with a null argument when this class is first
 * initialised.
 */
package com.tencent.tdm.qimei.jsresource;

import com.tencent.qimei.webview.util.X5StateController;

public abstract class WebStateHolder {
    public static final X5StateController stateController;

    static {
        stateController = new X5StateController(null);
    }
}
