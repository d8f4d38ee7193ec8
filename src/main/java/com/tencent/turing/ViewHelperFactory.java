/*
 * Creates a new TouchHookRegistry each time LazyValue2 calls create, backing
 * TouchHookRegistry.getInstance.
 */
package com.tencent.turing;

final class ViewHelperFactory extends LazyValue2<TouchHookRegistry> {
    @Override
    protected TouchHookRegistry create() {
        return new TouchHookRegistry();
    }
}
