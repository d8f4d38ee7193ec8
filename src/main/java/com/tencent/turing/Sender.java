/*
 * Contract for sending a typed request body and getting back a Response. Response keeps only the
 * returned bytes and drops the type.
 */
package com.tencent.turing;

public interface Sender {

    Sender.Response request(int type, byte[] body) throws Throwable;

    class Response {
        public final byte[] data;

        public Response(int type, byte[] respData) {
            this.data = respData;
        }

        public static Sender.Response of(int type, byte[] respData) {
            return new Sender.Response(type, respData);
        }
    }

}
