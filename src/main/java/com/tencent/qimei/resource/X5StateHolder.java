/*
 * Holds one shared X5StateController, created once with a null argument.
 */
package com.tencent.qimei.resource;

import com.tencent.qimei.webview.util.X5StateController;

public abstract class X5StateHolder {
    public static final X5StateController stateController = new X5StateController(null);
}
