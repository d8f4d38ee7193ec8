/*
 * Contract for objects that supply a model string through getModel.
 */
package com.tencent.turing;

public interface ModelProvider {

    String getModel();

}
