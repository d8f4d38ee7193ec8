/*
 * Mutable holder of request sequence and metadata strings, both starting empty.
 */
package com.tencent.turingsmi.sdk;

public class ClientAttachInfo {
    public String requestSeq;
    public String metaData;

    public ClientAttachInfo(){
        requestSeq = "";
        metaData = "";
    }
}
