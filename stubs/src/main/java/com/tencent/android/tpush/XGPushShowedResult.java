// Stand-in for XG push's XGPushShowedResult (outside code): a result the XG service hands to XGPushBaseReceiver.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
