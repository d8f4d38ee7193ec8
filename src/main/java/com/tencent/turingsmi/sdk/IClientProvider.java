/*
 * Supplies caller attach info and a string-to-string feature map.
 */
package com.tencent.turingsmi.sdk;

import java.util.HashMap;

public interface IClientProvider {
    ClientAttachInfo clientAttachInfo();
    HashMap<String, String> clientFeatures();
}
