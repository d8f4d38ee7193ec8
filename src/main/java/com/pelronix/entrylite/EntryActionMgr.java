/*
 * Carries out actions the launcher sends as S2E_PERFORM_ENTRY_ACTION messages. Initialize
 * registers the handler with CmdDispatcher, and the handler reads the action id, type and
 * parameter object, then runs the matching operation on views, configuration, fonts or the SDK.
 * Outcomes go back as E2S_ENTRY_ACTION_CALLBACK messages through OpenPlatformMgr.SendMessage,
 * tagged with the same action id. Views are found by id in ViewWrapperMgr, and an unknown id
 * produces a failure result, not an exception.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxView;

import org.json.JSONException;
import org.json.JSONObject;

class EntryActionMgr {
    /**
     * Codes carried in the "type" field; unknown codes map to INVALID and take the switch's
     * default branch.
     */
    enum EActionType {
        SET_VIEW_SIZE(0),
        SET_VIEW_POSITION(1),
        SET_VIEW_VISIBILITY(2),
        CLOSE_VIEW(3),
        REOPEN_SDK(4),
        SET_CONFIG(5),
        SEND_MESSAGE(6),
        SET_DEFAULT_FONT_NAME(7),
        INVALID(-1);

        private final int value;
        EActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EActionType fromValue(int value) {
            for (EActionType action : values()) {
                if (action.getValue() == value) {
                    return action;
                }
            }
            return INVALID;
        }
    }

    /**
     * Builds {"cmd", "args": {actionId, succeed, errMsg}}; a JSON error here is only logged, so no
     * result reaches the sender.
     */
    private static void SendEntryActionResult(int actionId, boolean succeed, String errMsg) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("cmd", ECommand.E2S_ENTRY_ACTION_CALLBACK.getValue());
            JSONObject args = new JSONObject();
            args.put("actionId", actionId);
            args.put("succeed", succeed);
            args.put("errMsg", errMsg);
            msg.put("args", args);

            OpenPlatformMgr.SendMessage(msg.toString());
        } catch (JSONException e) {
            Logger.Error(String.format("EntryActionMgr SendEntryActionResult error, %s", e.getMessage()));
        }
    }

    private static void SetViewSize(int actionId, int viewId, int width, int height) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            ViewInfo viewInfo = viewWrapper.GetViewInfo();
            // A new ViewInfo replaces the old one, keeping x and y and taking the requested size;
            // for example, (10, 20, 300, 200) set to 640x480 becomes (10, 20, 640, 480).
            // SetViewPosition does the reverse.
            viewInfo = new ViewInfo(viewInfo.x, viewInfo.y, width, height);
            viewWrapper.SetViewInfo(viewInfo);
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false,
                    String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewPosition(int actionId, int viewId, int x, int y) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            ViewInfo viewInfo = viewWrapper.GetViewInfo();
            viewInfo = new ViewInfo(x, y, viewInfo.width, viewInfo.height);
            viewWrapper.SetViewInfo(viewInfo);
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false,
                    String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewVisibility(int actionId, int viewId, boolean visibility) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            viewWrapper.SetVisibility(visibility);
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false,
                    String.format("viewId %d not exists", viewId));
        }
    }

    private static void CloseView(int actionId, int viewId) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            // The wrapper is removed from the manager before the view is destroyed, so later
            // actions for this id report "not exists".
            ViewWrapperMgr.RemoveViewWrapper(viewWrapper);
            // 销毁PxView
            viewWrapper.DestroyPxView();
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false,
                    String.format("viewId %d not exists", viewId));
        }
    }

    /**
     * Shuts down and then restarts the SDK VM, and afterwards queues all pending LiteClient
     * requests again so they are sent once more. This action sends no action result.
     */
    private static void ReopenSdk() {
        OpenPlatformMgr.ShutdownSdkVM();
        OpenPlatformMgr.StartUpSdkVM();
        LiteClient.ResendAllRequests();
    }

    private static void SetConfig(int actionId, String config) {
        int errCode = OpenPlatformMgr.SetConfig(config);
        // Any non-zero code counts as failure; for example, 3 gives "set config failed with code
        // 3".
        String errMsg = (errCode == 0) ? "success" : String.format("set config failed with code %d", errCode);
        SendEntryActionResult(actionId, errCode == 0, errMsg);
    }

    private static void SendMessageToView(int actionId, int viewId, String message) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper == null) {
            SendEntryActionResult(actionId, false,
                    String.format("viewId %d not exists", viewId));
            return;
        }

        PxView pxView = viewWrapper.GetPxView();
        if (pxView == null) {
            SendEntryActionResult(actionId, false,
                    String.format("viewId %d view is null", viewId));
            return;
        }

        // The message is addressed to the view's own PxView id, and success is reported once
        // SendMessage returns.
        pxView.SendMessage(message, pxView.GetPxViewId());
        SendEntryActionResult(actionId, true, "success");
    }

    private static void SetDefaultFontName(int actionId, String fontName) {
        // Applies the same family to both the native and the system font defaults, and always
        // reports success.
        PxEmbedMgr.SetNativeFontDefaultFontFamily(fontName);
        PxEmbedMgr.SetSystemFontDefaultFontFamily(fontName);
        SendEntryActionResult(actionId, true, "success");
    }

    private static void OnEntryActionMsgReceived(String message) {
        // Stays -1 until "actionId" parses, so a JSON error before then is only logged and no
        // result is sent.
        int actionId = -1;
        try {
            JSONObject root = new JSONObject(message);
            JSONObject args = root.getJSONObject("args");
            actionId = args.getInt("actionId");
            EActionType type = EActionType.fromValue(args.getInt("type"));
            // Expected shape is {"args": {"actionId", "type", "args": {...}}}; the inner "args"
            // must be present even for REOPEN_SDK.
            JSONObject params = args.getJSONObject("args");

            switch (type) {
                case SET_VIEW_SIZE:
                    SetViewSize(actionId, params.getInt("viewId"), params.getInt("width"), params.getInt("height"));
                    break;
                case SET_VIEW_POSITION:
                    SetViewPosition(actionId, params.getInt("viewId"), params.getInt("x"), params.getInt("y"));
                    break;
                case SET_VIEW_VISIBILITY:
                    SetViewVisibility(actionId, params.getInt("viewId"), params.getBoolean("visible"));
                    break;
                case CLOSE_VIEW:
                    CloseView(actionId, params.getInt("viewId"));
                    break;
                case REOPEN_SDK:
                    ReopenSdk();
                    break;
                case SET_CONFIG:
                    SetConfig(actionId, params.getString("config"));
                    break;
                case SEND_MESSAGE:
                    SendMessageToView(actionId, params.getInt("viewId"), params.getString("msg"));
                    break;
                case SET_DEFAULT_FONT_NAME:
                    SetDefaultFontName(actionId, params.getString("fontName"));
                    break;
                default:
                    SendEntryActionResult(actionId, false, "invalid action type");
                    break;
            }
        } catch (JSONException e) {
            // A missing or mistyped parameter, such as no "width" for SET_VIEW_SIZE, throws after
            // actionId is known, so the sender gets a failure carrying the JSON error text.
            Logger.Error(String.format("EntryActionMgr OnEntryActionMsgReceived error, %s", e.getMessage()));
            if (actionId >= 0) {
                SendEntryActionResult(actionId, false, e.getMessage());
            }
        }
    }

    /**
     * Must run before actions arrive, because until then CmdDispatcher has no handler for this
     * command and does nothing with them.
     */
    public static void Initialize() {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_PERFORM_ENTRY_ACTION, new ICmdHandler() {
            @Override
            public void Process(String message) {
                OnEntryActionMsgReceived(message);
            }
        });
    }
}
