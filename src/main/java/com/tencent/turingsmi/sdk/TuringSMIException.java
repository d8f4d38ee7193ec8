/*
 * Checked exception whose message is "the error code is ", the code, then the text.
 */
package com.tencent.turingsmi.sdk;

public class TuringSMIException extends Exception {
    public TuringSMIException(int retCode, String format) {
        super("the error code is " + retCode + ", " + format);
    }
}
