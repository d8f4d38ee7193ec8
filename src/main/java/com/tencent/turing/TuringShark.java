/*
 * Client that packs each request into a compressed, encoded and token-encrypted packet, posts it
 * through HttpTransport and decodes the matching reply. init must come first: it starts a
 * dedicated HandlerThread whose WorkHandler sends itself a session-setup message, and sendAsync
 * and sendAndWait throw until then. Every request is posted to that handler as message 2, so
 * requests run one at a time on that thread, which renews an expired session and fetches a stored
 * device value before sending. Results reach callers through a Request.Listener, either forwarded
 * to a callback or handed to a thread blocked with a timeout.
 */
package com.tencent.turing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DeflaterOutputStream;

public class TuringShark {
    /**
     * Source of the instance returned by getInstance.
     */
    public static final LazyValue<TuringShark> FACTORY = new DefaultInfoFactory();
    /**
     * Set by the first init call; it guards both send methods and keeps a second init from
     * starting another thread.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public boolean debugMode = false;
    // Server addresses the requests are posted to, the test one in debug mode; the host may point
    // them at its own server before init.
    public String serverUrl = "https://service.example";
    public String testServerUrl = "https://test.service.example";
    /**
     * Created by init and null before it, which is why the send methods check initialized first.
     */
    public WorkHandler handler;

    public TuringShark() {

    }

    public TuringShark(DefaultInfoFactory factory) {
    }
    
    public static Packet buildRequestPacket(int command, byte[] data, String token) {
        Packet packet = new Packet();
        packet.type = 0;
        packet.cmd = command;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The data is deflate-compressed first; if compression throws, bytes stays null and is
        // passed on as null.
        DeflaterOutputStream out = new DeflaterOutputStream(bos);
        byte[] bytes = null;
        try {
            out.write(data);
            out.finish();
            bytes = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                bos.close();
                out.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // For command 152 the encoded bytes are sent as they are with flag bit 2 set; every other
        // command is additionally encrypted with a key derived from the session token.
        byte[] encoded = CryptoHelper.encode(command, bytes);
        if (command == 152) {
            packet.flags |= 2;
            packet.body = encoded;
        } else {
            int keyWords;
            byte[] key = CodecUtil.toKey(token.getBytes());
            // Null or empty encoded data, or a null key, leaves the bytes unencrypted.
            if (!(encoded == null || key == null || encoded.length == 0)) {
                // XXTEA-style block encryption keyed with the session token
                int q;
                // One extra int holds the original byte length: 8 bytes need 2 data ints plus 1,
                // so bufLen is 3, while 9 bytes need 3 plus 1, so bufLen is 4.
                int bufLen = encoded.length % 4 == 0 ? (encoded.length >>> 2) + 1 : (encoded.length >>> 2) + 2;
                int[] buf = new int[bufLen];
                CodecUtil.bytesToInts(encoded, buf);
                int i = bufLen - 1;
                // The last word holds the plain byte length, placed after the data words.
                buf[i] = encoded.length;
                if (key.length % 4 == 0) {
                    keyWords = key.length >>> 2;
                } else {
                    keyWords = (key.length >>> 2) + 1;
                }
                // The key is zero-padded to at least four ints because the rounds index it with
                // values from 0 to 3.
                if (keyWords < 4) {
                    keyWords = 4;
                }
                int[] k = new int[keyWords];
                for (q = 0; q < keyWords; q++) {
                    k[q] = 0;
                }
                CodecUtil.bytesToInts(key, k);
                int z = buf[bufLen - 1];
                int y = buf[0];
                int sum = 0;
                // The round count is 6 + 52 / bufLen; for bufLen 3 that is 6 + 17 = 23 rounds.
                q = 6 + (52 / bufLen);
                while (true) {
                    if (q <= 0) {
                        break;
                    }
                    q--;
                    int p;
                    // Subtracting 1640531527 is the same as adding 0x9E3779B9 in 32-bit int
                    // arithmetic.
                    sum -= 1640531527;
                    int e = (sum >>> 2) & 3;
                    p = 0;
                    while (p < bufLen - 1) {
                        y = buf[p + 1];
                        z = buf[p] + (((y >>> 3) ^ (z << 4)) + ((z >>> 5) ^ (y << 2)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z)));
                        buf[p] = z;
                        p++;
                    }
                    y = buf[0];
                    z = buf[bufLen - 1] + (((y >>> 3) ^ (z << 4)) + ((z >>> 5) ^ (y << 2)) ^ ((y ^ sum) + (k[(p & 3) ^ e] ^ z)));
                    buf[bufLen - 1] = z;
                }
                // The output is bufLen * 4 bytes, so it is always longer than the input and a
                // multiple of four.
                encoded = new byte[(bufLen << 2)];
                CodecUtil.intsToBytes(buf, bufLen, encoded);
            }
            packet.body = encoded;
        }
        return packet;
    }

    /**
     * Synchronized on this instance, so while one caller waits here, other sendAndWait, sendAsync
     * and init calls block as well.
     */
    public synchronized ResultHolder sendAndWait(int cmd, int requestVersion, BaseStruct entry, BaseStruct payload, long timeoutMs) {
        if (!this.initialized.get()) {
            throw new RuntimeException("Must call after initialized");
        }
        // The lock is local to this call, so only this request's callback can wake the waiter.
        Object mutex = new Object();
        AtomicReference<ResultHolder> reference = new AtomicReference<>();
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // Preset to -6 so that a timeout, or a result without a key, returns -6.
        reference.set(ResultHolder.ofStatus(-6));
        // Message 2 carries the request to the handler thread; the SyncResultCallback stores the
        // result there and notifies the lock.
        Message.obtain(this.handler, 2, new Request.Builder(cmd, requestVersion, 1).setHandler(entry).setExtra(payload).setListener(new SyncResultCallback(this, cancelled, reference, mutex)).build()).sendToTarget();
        synchronized (mutex) {
            try {
                // Returns on notify or after timeoutMs; a timeoutMs of 0 waits without limit, and
                // an interrupt is swallowed and treated like a timeout.
                mutex.wait(timeoutMs);
            } catch (InterruptedException e) {
            }
        }
        // Marks the call as abandoned so a late result is ignored by the callback instead of
        // overwriting the reference.
        cancelled.set(true);
        return reference.get();
    }

    public synchronized void sendAsync(int cmd, int requestVersion, BaseStruct entry, BaseStruct payload, Callback callback) {
        if (!this.initialized.get()) {
            throw new RuntimeException("Must call after initialized");
        }
        // Returns at once; the callback runs later on the handler thread, and a null callback
        // means the result is dropped.
        Message.obtain(this.handler, 2, new Request.Builder(cmd, requestVersion, 1).setHandler(entry).setExtra(payload).setListener(new ResultCallbackAdapter(this, callback)).build()).sendToTarget();
    }

    public synchronized void init(Context context, ModelProvider modelProvider, boolean isDebug) {
        // debugMode and the app context are updated on every call, but the thread and handler are
        // created only on the first.
        this.debugMode = isDebug;
        AppContext.context = context;
        if (this.initialized.compareAndSet(false, true)) {
            HandlerThread thread = new HandlerThread("TuringShark");
            thread.start();
            this.handler = new WorkHandler(thread.getLooper(), new HttpTransport(this), modelProvider);
            // Message 1 makes the handler set up the session and fetch the stored device value
            // before requests are handled.
            Message.obtain(this.handler, 1).sendToTarget();
        }
    }

    public static TuringShark getInstance() {
        return FACTORY.get();
    }

    public static class WorkHandler extends Handler {
        public ReportInfo clientInfo;
        public SessionInfo session;
        public Sender network;
        public ModelProvider config;
        /**
         * Sequence number put into each request body; it advances after each reply that parses and
         * wraps back to 1.
         */
        public int sequence = 1;

        public WorkHandler(Looper looper, Sender network, ModelProvider modelProvider) {
            super(looper);
            ReportInfo reportInfo = new ReportInfo();
            this.clientInfo = reportInfo;
            // scene is fixed at 1 for every report this handler sends.
            this.clientInfo.scene = 1;
            this.session = new SessionInfo();
            this.network = network;
            this.config = modelProvider;
        }

        @Override
        public void handleMessage(Message message) {
            try {
                processMessage(message);
            } catch (Throwable err) {
                // Any throw while processing a request reaches its listener as status -7 with the
                // error attached; a failing message 1 is dropped silently.
                if (message != null && (message.obj instanceof Request)) {
                    Request.Listener listener = ((Request) message.obj).getListener();
                    ResultHolder resultHolder = ResultHolder.ofStatus(-7);
                    resultHolder.setError(err);
                    listener.onResult(resultHolder);
                }
            }
        }

        /**
         * Runs on the handler thread only, so session, clientInfo and sequence are touched from
         * that thread alone.
         */
        public final void processMessage(Message message) {
            switch (message.what) {
                case 1:
                    System.currentTimeMillis();
                    // On setup, a successful session is followed by fetching and storing the
                    // device value when none is stored; all failures are silent.
                    if (initSession()) {
                        Context context = AppContext.context;
                        if (TextUtils.isEmpty(DeviceInfoProvider.readStoredValue(context))) {
                            DeviceInfoProvider.writeStoredValue(context, requestString(context));
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                    Request request = (Request) message.obj;
                    Request.Listener listener = request.getListener();
                    // An expired session is renewed first; if renewal fails the caller gets -1 and
                    // nothing is sent.
                    if (this.session.isExpired() && !initSession()) {
                        listener.onResult(ResultHolder.ofStatus(-1));
                    } else {
                        Context context2 = AppContext.context;
                        // If no device value is stored, one is requested and stored; if it is
                        // still empty after that, the caller gets -2.
                        if (TextUtils.isEmpty(DeviceInfoProvider.readStoredValue(context2))) {
                            DeviceInfoProvider.writeStoredValue(context2, requestString(context2));
                            if (TextUtils.isEmpty(DeviceInfoProvider.readStoredValue(context2))) {
                                listener.onResult(ResultHolder.ofStatus(-2));
                                return;
                            }
                        }
                        // Only status 0 decodes the payload into the request's extra struct and
                        // sets it as the result key; other statuses pass through with no key.
                        ResultHolder result = sendRequest(context2, request);
                        if (result.getStatus() == 0) {
                            byte[] payloadBytes = result.getData();
                            BaseStruct handler = request.getExtra();
                            if (handler != null) {
                                result.setKey(CodecUtil.deserialize(payloadBytes, handler, false));
                            }
                        }
                        request.getListener().onResult(result);
                    }
                    return;
                default:
                    return;
            }
        }

        /**
         * Sends the session request and stores the reply in session only if it decodes into a
         * SessionResponse; any other outcome returns false.
         */
        public final boolean initSession() {
            System.currentTimeMillis();
            Request request = this.session.buildRequest();
            BaseStruct result = CodecUtil.deserialize(sendRequest(AppContext.context, request).getData(), request.getExtra(), false);
            if (!(result instanceof SessionResponse)) {
                return false;
            }
            SessionResponse sessionMessage = (SessionResponse) result;
            this.session.updateSession(sessionMessage);
            return true;
        }

        /**
         * Returns the string from the device-info reply, or an empty string when the reply is not
         * a StringMessage, which callers treat as failure.
         */
        public final String requestString(Context context) {
            System.currentTimeMillis();
            Request request = DeviceInfoProvider.buildDeviceInfoRequest(context, this.config);
            BaseStruct result = CodecUtil.deserialize(sendRequest(AppContext.context, request).getData(), request.getExtra(), false);
            if (result instanceof StringMessage) {
                return ((StringMessage) result).value;
            }
            return "";
        }

        public final ResultHolder sendRequest(Context context, Request request) {
            // The packet is built and encrypted with the current session token before the request
            // body around it is assembled.
            Packet rawReq = TuringShark.buildRequestPacket(request.getKind(), request.getPayload(), this.session.resolveToken());
            // Command 152 goes out with an empty uin; every other command carries the session id.
            this.clientInfo.uin = request.getKind() == 152 ? "" : this.session.getSessionId();
            this.clientInfo.deviceId = DeviceInfoProvider.readStoredValue(context);
            // The current sequence number is sent and only advanced once a reply parses.
            int seq = this.sequence;
            ReportInfo info = this.clientInfo;
            RequestBody body = new RequestBody();
            ArrayList<Packet> packets = new ArrayList<>();
            packets.add(rawReq);
            body.packets = packets;
            body.sequence = seq;
            body.info = info;
            int flag = request.getFlags();
            byte[] payload = body.toByteArray();
            byte[] responsePayload;
            if (this.network == null) {
                responsePayload = new byte[0];
            } else {
                try {
                    // Only the body is used; the transport's status is dropped, and a failed
                    // transport yields an empty body.
                    responsePayload = this.network.request(flag, payload).data;
                } catch (Throwable er) {
                    Log.w("TuringShark", er);
                    responsePayload = new byte[0];
                }
            }
            RecordListMessage items = (RecordListMessage) CodecUtil.deserialize(responsePayload, new RecordListMessage(), false);
            // -3 means the reply did not parse as a record list.
            if (items == null) {
                return new ResultHolder(new byte[0], -3, null, null);
            }
            // The post-increment compares the old value: at Integer.MAX_VALUE the increment
            // overflows and the next line resets the sequence to 1.
            if (this.sequence++ >= Integer.MAX_VALUE) {
                this.sequence = 1;
            }
            // The reply record used is the first one whose version equals the request's size
            // value.
            int version = request.getSize();
            RecordMessage item = null;
            if (items.items != null) {
                Iterator<RecordMessage> it = items.items.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    RecordMessage kv = it.next();
                    if (kv.version == version) {
                        item = kv;
                        break;
                    }
                }
            }
            // -4 means no record matched or the match has no payload; the record is still returned
            // for inspection.
            if (item == null || item.payload == null) {
                return new ResultHolder(new byte[0], -4, null, item);
            }
            String responseToken = this.session.resolveToken();
            byte[] decoded;
            try {
                byte[] data = item.payload;
                // Mode bit 2 clear means the payload is token-encrypted, bit 1 clear means it is
                // compressed; the steps undo the send order: decrypt, decode, decompress.
                if ((item.mode & 2) == 0) {
                    data = CodecUtil.cipher(data, responseToken.getBytes());
                }
                decoded = CryptoHelper.decode(data);
                if ((item.mode & 1) == 0) {
                    decoded = CompressionUtil.decompress(decoded);
                }
                if (decoded == null) {
                    decoded = new byte[0];
                }
            } catch (Throwable th) {
                // Any failure while unpacking yields an empty payload.
                decoded = new byte[0];
            }
            // An empty result, whether from a failure or an empty reply, is reported as -5;
            // anything else is status 0.
            return new ResultHolder(decoded, decoded.length <= 0 ? -5 : 0, null, item);
        }
    }
}
