package com.belmeno.mgpa.bgdownload.core;

/** The answer of a task server request: the response body, or why the request failed. */
public interface ResponseListener {
    int onResponse(String result);

    void onFailure(Exception exception);
}
