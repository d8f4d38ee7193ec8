package com.syrotro.gcloud.msdk.popup.network.bean;

/**
 * A reply of the popup server, filled from the body of a 200 answer.
 */
public interface IJsonHandler {

    void parse(String content);
}
