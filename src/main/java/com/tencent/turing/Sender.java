package com.tencent.turing;

public interface Sender {

    Sender.Response2 request(int type, byte[] body) throws Throwable;

    class Response2 {
        public final byte[] data;

        public Response2(int type, byte[] respData) {
            this.data = respData;
        }

        public static Sender.Response2 of(int type, byte[] respData) {
            return new Sender.Response2(type, respData);
        }
    }

}
