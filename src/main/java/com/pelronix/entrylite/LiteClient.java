/*
 * Tracks URL requests sent to the SDK and routes their responses back. SendRequest assigns an id,
 * records the request as pending and queues it. The queue is pushed as E2S_EXEC_URL messages right
 * away when the SDK is available, or later when S2E_SDK_INITIALIZED arrives. An S2E_SEND_RESPONSE
 * clears the pending entry and hands the payload to PxEntryLite.PushMessage.
 */
package com.pelronix.entrylite;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

class LiteClient {
    private static LinkedList<Request> gSendQueue = new LinkedList<>();
    /**
     * Holds pending requests by id in insertion order; an entry leaves only when its response
     * arrives, which lets ResendAllRequests replay it.
     */
    private static LinkedHashMap<Integer, Request> gRequestMap = new LinkedHashMap<>();
    private static int gReqId = 0;
    private static String CLIENT_VERSION = "1.0.1";

    static class Request {
        private String url;
        private int reqId;

        public Request(String url, int reqId) {
            this.url = url;
            this.reqId = reqId;
        }

        public String GetUrl() {
            return url;
        }

        public int GetRequestId() {
            return reqId;
        }
    }

    private static int GenerateRequestId() {
        // Pre-increment makes the first id 1.
        return ++gReqId;
    }

    private static int PushAllRequestsToServer() {
        int pushNum = 0;
        // Drains the queue completely, and the count includes requests whose message failed to
        // build; for example, three queued requests return 3 and leave the queue empty.
        while (!gSendQueue.isEmpty()) {
            Request request = gSendQueue.poll();
            if (request != null) {
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("cmd", ECommand.E2S_EXEC_URL.getValue());
                    JSONObject args = new JSONObject();
                    args.put("requestId", request.GetRequestId());
                    args.put("url", request.GetUrl());
                    msg.put("args", args);

                    OpenPlatformMgr.SendMessage(msg.toString());
                } catch (JSONException e) {
                    Logger.Error(String.format("LiteClient PushAllRequestsToSdk error, %s", e.getMessage()));
                }
            }
            pushNum++;
        }
        return pushNum;
    }

    private static void OnResponseMsgReceived(String message) {
        try {
            JSONObject root = new JSONObject(message);
            JSONObject args = root.getJSONObject("args");
            int requestId = args.getInt("requestId");
            // requestId is stripped so that the forwarded JSON holds only the response fields. A
            // second response for the same id finds no entry and only logs a warning.
            args.remove("requestId");

            if (gRequestMap.containsKey(requestId)) {
                gRequestMap.remove(requestId);
                PxEntryLite.PushMessage(requestId, args.toString());
            } else {
                Logger.Warn(String.format("LiteClient OnResponseMsgReceived reqId %d not exists", requestId));
            }
        } catch (JSONException e) {
            Logger.Error(String.format("LiteClient OnResponseMsgReceived error, %s", e.getMessage()));
        }
    }

    public static void Initialize() {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED, new ICmdHandler() {
            @Override
            public void Process(String message) {
                if (!gSendQueue.isEmpty()) {
                    PushAllRequestsToServer();
                }
            }
        });
        CmdDispatcher.AddCmdHandler(ECommand.S2E_SEND_RESPONSE, new ICmdHandler() {
            @Override
            public void Process(String message) {
                OnResponseMsgReceived(message);
            }
        });
    }

    public static int SendRequest(String url) {
        Request request = new Request(url, GenerateRequestId());
        gRequestMap.put(request.GetRequestId(), request);
        gSendQueue.add(request);
        if (OpenPlatformMgr.IsSdkAvailable()) {
            PushAllRequestsToServer();
        }
        return request.GetRequestId();
    }

    public static void ResendAllRequests() {
        // Clearing first stops a request that is still queued from being sent twice, and the map's
        // insertion order keeps the original request order.
        gSendQueue.clear();
        for (Request request : gRequestMap.values()) {
            gSendQueue.add(request);
        }
        if (OpenPlatformMgr.IsSdkAvailable()) {
            PushAllRequestsToServer();
        }
    }

    public static String GetClientVersion() {
        return CLIENT_VERSION;
    }
}
