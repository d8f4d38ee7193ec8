// Stand-in for XG push's XGPushRegisterResult (outside code): a result the XG service hands to XGPushBaseReceiver.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
