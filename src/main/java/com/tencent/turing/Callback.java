/*
 * Contract for a listener that receives a ResultHolder through onResult.
 */
package com.tencent.turing;

public interface Callback {

    void onResult(ResultHolder result);
}
