/*
 * Interface for anything that can hand out an Android Handler to post work to.
 */
package com.tencent.turing;

import android.os.Handler;

public interface HandlerProvider {
    Handler getHandler();
}
