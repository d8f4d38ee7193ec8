// Stand-in for the ad SDK's QuickJS binding, outside code: no script runs here, so no value of this type is made.
package com.tencent.ams.hippo.quickjs.android;

public class JSFunction {
}
