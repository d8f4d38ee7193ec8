// Stand-in for XG push's XGPushTextMessage (outside code): a result the XG service hands to XGPushBaseReceiver.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
