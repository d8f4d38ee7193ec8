/*
 * Routes JSON messages to handlers registered per command. The integer "cmd" field selects an
 * ECommand, and every handler registered for that command receives the raw message string, in
 * registration order.
 */
package com.pelronix.entrylite;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class CmdDispatcher {
    /**
     * Each handler set is a LinkedHashSet, so registering the same handler twice keeps one entry
     * and the first registration order.
     */
    private static final TreeMap<ECommand, Set<ICmdHandler>> gCmdHandlerMap = new TreeMap<>();

    private static int OnMessageToEntry(String message) {
        Logger.Debug("OnMessageToEntry: " + message);
        final String msg = message;
        // Dispatch runs later on the main thread, and this method returns 0 at once.
        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                Dispatch(msg);
            }
        });
        return 0;
    }

    private static int OnMessageToGame(String message) {
        Logger.Debug("OnMessageToGame: " + message);
        return 0;
    }

    public static void AddCmdHandler(ECommand cmd, ICmdHandler handler) {
        Set<ICmdHandler> handlers = gCmdHandlerMap.get(cmd);
        if (handlers == null) {
            handlers = new LinkedHashSet<>();
            gCmdHandlerMap.put(cmd, handlers);
        }
        handlers.add(handler);
    }

    public static void RemoveCmdHandler(ECommand cmd, ICmdHandler handler) {
        Set<ICmdHandler> handlers = gCmdHandlerMap.get(cmd);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    public static void Dispatch(String message) {
        // Invalid JSON, a missing "cmd" or an unknown value leave INVALID, and then nothing is
        // dispatched.
        ECommand cmd = ECommand.INVALID;
        try {
            JSONObject msg = new JSONObject(message);
            cmd = ECommand.fromValue(msg.getInt("cmd"));
        } catch (JSONException e) {
        }

        try {
            if (cmd != ECommand.INVALID) {
                Set<ICmdHandler> handlers = gCmdHandlerMap.get(cmd);
                if (handlers != null) {
                    // Looping over a copy lets a handler add or remove handlers during dispatch.
                    // An exception from one handler ends the loop, so the remaining handlers are
                    // skipped.
                    Set<ICmdHandler> handlersCopy = new LinkedHashSet<>(handlers);
                    for (ICmdHandler handler : handlersCopy) {
                        handler.Process(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
