/*
 * Immutable request description built through Builder. Kind, size and flags are fixed by the
 * builder's constructor, while listener, handler and extra are optional. The payload bytes come
 * from the payload field or, when that is null, from serializing the handler.
 */
package com.tencent.turing;

public class Request {
    public final BaseStruct extra;
    public final int flags;
    public final BaseStruct handler;
    public final int kind;
    public final Listener listener;
    public final byte[] payload;
    public final int size;

    public interface Listener {
        void onResult(ResultHolder resultHolder);
    }

    public static final class Builder {
        public final int flagsValue;
        public final int kindValue;
        public Listener listener;
        public final int sizeValue;
        public BaseStruct handler = null;
        public byte[] payload = null;
        public BaseStruct extra = null;

        /**
         * The three required values can only be given here; each chained setter fills one optional
         * field and returns the same builder.
         */
        public Builder(int kind, int size, int flags) {
            this.kindValue = kind;
            this.sizeValue = size;
            this.flagsValue = flags;
        }

        public final Builder setListener(Listener val) {
            this.listener = val;
            return this;
        }

        public final Builder setHandler(BaseStruct val) {
            this.handler = val;
            return this;
        }

        public final Builder setExtra(BaseStruct val) {
            this.extra = val;
            return this;
        }

        public final Request build() {
            // Passes null for the EmptyHolder argument, since the constructor only copies builder
            // fields.
            return new Request(this, null);
        }
    }

    public Request(Builder builder, EmptyHolder holder) {
        this.kind = builder.kindValue;
        this.size = builder.sizeValue;
        this.flags = builder.flagsValue;
        this.listener = builder.listener;
        this.handler = builder.handler;
        this.payload = builder.payload;
        this.extra = builder.extra;
    }

    public final int getKind() {
        return this.kind;
    }

    // Falls back to a payload built from the handler when none was set
    public final byte[] getPayload() {
        byte[] bArr = this.payload;
        if (bArr != null) {
            return bArr;
        }
        // With neither a payload nor a handler set, this throws NullPointerException.
        return this.handler.toByteArray();
    }

    public final int getFlags() {
        return this.flags;
    }

    public final BaseStruct getExtra() {
        return this.extra;
    }

    public final int getSize() {
        return this.size;
    }

    public Listener getListener() {
        return this.listener;
    }
}
