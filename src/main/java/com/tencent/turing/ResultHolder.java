/*
 * Carries a response's bytes, top-level status and key, an optional attached error, and a
 * sub-status and detail code taken from an optional RecordMessage.
 */
package com.tencent.turing;

public class ResultHolder {
    public byte[] data;
    /**
     * -99999 marks a code that was never set.
     */
    public int detail = -99999;
    public Throwable error;
    public BaseStruct key;
    public int status = -99999;
    public int subStatus = -99999;

    public ResultHolder(byte[] data, int status, BaseStruct key, RecordMessage recordMessage) {
        this.data = data;
        this.status = status;
        this.key = key;
        if (recordMessage != null) {
            this.subStatus = recordMessage.status;
            this.detail = recordMessage.errorCode;
        }
    }

    public static ResultHolder ofStatus(int status) {
        // Has empty data, no key and no record, so subStatus and detail stay at -99999.
        return new ResultHolder(new byte[0], status, null, null);
    }

    public byte[] getData() {
        return this.data;
    }

    public Throwable getError() {
        return this.error;
    }

    public int getDetail() {
        return this.detail;
    }

    public int getSubStatus() {
        return this.subStatus;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isSuccess() {
        // Success needs all three codes to be zero, so a holder built without a RecordMessage,
        // including every one from ofStatus, is never a success.
        return this.status == 0 && this.subStatus == 0 && this.detail == 0;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setKey(BaseStruct key) {
        this.key = key;
    }

    public BaseStruct getKey() {
        return this.key;
    }
}
