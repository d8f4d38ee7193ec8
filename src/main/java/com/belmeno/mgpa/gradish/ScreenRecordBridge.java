/*
 * Bridges screen-recording commands between the game and a configured handler, exchanging JSON
 * envelopes whose cmd is "screenrecord". Incoming strings enter through handle, which reads
 * param.action and then does one of three things: sends the handler's start or end content,
 * forwards a result string to parsePandoraJson, or answers a recording query. parsePandoraJson
 * turns start and stop results into reply envelopes. Every reply leaves through sendToGame, which
 * wraps it under "localTaskApi" and reports it as a telemetry event. The static recordState
 * records how far a recording has gone, and callback is only set once init has run with recording
 * enabled.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordBridge {

    /**
     * Values set in this class: 0 after a failed start, 1 once start content is sent, 2 after a
     * successful start, 3 once end content is sent, and 4 after keys are registered or a stop
     * result is sent; only 2 counts as recording.
     */
    private static int recordState = 0;//录屏状态
    /**
     * Handler taken from the configuration in init; it supplies the keys and the start and end
     * content, and stays null when recording is disabled.
     */
    private static PandoraHandler callback;

    /**
     * Does nothing when the setting is off, leaving callback null; otherwise it captures the
     * handler and announces its keys straight away.
     */
    public static void init() {
        if (AppConfigHolder.get().settings.screenRecordEnabled) {
            callback = AppConfigHolder.get().pandoraConfig.handler;
            registerPandoraKeys();
        }
    }

    /**
     * Expects a JSON string shaped like {"param":{"action":...}}; the "PandoraToTGPA" action also
     * needs param.content, a string that itself holds JSON. Unknown actions are ignored, and
     * malformed input is only logged.
     */
    public static void handle(String param) {
        LogUtil.d("MGPA_RecordScreen", "[handle]: " + param);
        // The setting is checked again on every call, not only in init.
        if (!AppConfigHolder.get().settings.screenRecordEnabled) {
            return;
        }
        try {
            JSONObject paramObj = new JSONObject(param).getJSONObject("param");
            String flagStr = paramObj.getString("action");

            switch (flagStr) {
                case "start":
                    sendStartContent();
                    break;
                case "PandoraToTGPA":
                    String recordContent = paramObj.getString("content");
                    parsePandoraJson(recordContent);
                    break;
                case "end":
                    sendEndContent();
                    break;
                case "isRecording":
                    sendIsRecording();
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps the envelope as {"localTaskApi": param} and sends its string form as a
     * RECODE_SCREEN_JSON telemetry event; all outgoing messages in this class pass through here.
     */
    public static void sendToGame(JSONObject param) {

        JSONObject value = new JSONObject();
        try {
            value.put("localTaskApi", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("MGPA_RecordScreen", "[sendToGame]: " + value.toString());

        TelemetryReporter.get().report(new TelemetryEvent(ReportTarget.RECODE_SCREEN_JSON, value.toString()));
    }

    /**
     * Sends a "registerPandoraCallbackKey" envelope that lists the handler's keys as a JSON array
     * and sets recordState to 4; nothing is sent when the handler returns null or an empty list.
     */
    private static void registerPandoraKeys() {
        try {
            List<String> keySets = callback.getKeys();
            if (keySets == null || keySets.isEmpty()) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0");
            jsonObject.put("msg", "Register pandora callback keys.");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "registerPandoraCallbackKey");
            paramObject.put("keys", new JSONArray(keySets));

            jsonObject.put("param", paramObject);
            jsonObject.put("cmd", "screenrecord");
            recordState = 4;
            sendToGame(jsonObject);

        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the string parses as a JSON object whose top-level cmd is exactly
     * "screenrecord". A missing cmd becomes "" through optString and gives false, and unparsable
     * input returns false after logging.
     */
    public static boolean isScreenRecordCommand(String param) {
        try {
            JSONObject paramObj = new JSONObject(param);
            String cmd = paramObj.optString("cmd");
            return "screenrecord".equals(cmd);
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Forwards the handler's end content to the game under action "TGPAToPandora" and sets
     * recordState to 3; any exception, including one thrown by the handler, is only logged.
     */
    private static void sendEndContent() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0");
            jsonObject.put("msg", "pass content to pandora.");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "TGPAToPandora");
            paramObject.put("content", callback.getContent());

            jsonObject.put("param", paramObject);
            jsonObject.put("cmd", "screenrecord");
            recordState = 3;
            sendToGame(jsonObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The content string is JSON with a "type" field. For "PandoraStartRecorderResult" its content
     * field is passed on as the result code. For "PandoraStopRecorderResult" the whole string is
     * passed on so the video info can be read. Other types are only logged.
     */
    private static void parsePandoraJson(String param) {
        try {
            JSONObject pandoraParam = new JSONObject(param);

            String str = pandoraParam.getString("type");
            if ("PandoraStartRecorderResult".equals(str)) {

                String code = pandoraParam.getString("content");
                sendStartResult(code);
            } else if ("PandoraStopRecorderResult".equals(str)) {

                // The raw string is passed rather than the parsed object, so sendStopResult parses
                // it a second time.
                sendStopResult(param);
            } else {
                LogUtil.d("MGPA_RecordScreen", "[parsePandoraJson]: unkonwn key: " + param);
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Answers an "isRecording" query with data.result "0" and a boolean that is true only while
     * recordState is 2; recordState itself is not changed.
     */
    private static void sendIsRecording() {
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject dataObject = new JSONObject();
            dataObject.put("result", "0");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "isRecording");
            paramObject.put("isRecording", recordState == 2);

            jsonObject.put("data", dataObject);
            jsonObject.put("code", "0");
            jsonObject.put("param", paramObject);
            jsonObject.put("cmd", "screenrecord");
            sendToGame(jsonObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The handler's code becomes the top-level code of the reply, and only "0" counts as success:
     * "0" sets recordState to 2 and, for example, "-1" sets it to 0. data.result is "0" in both
     * cases.
     */
    private static void sendStartResult(String param) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", param);
            JSONObject dataObject = new JSONObject();
            dataObject.put("result", "0");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "start");

            if (param.equals("0")) {
                jsonObject.put("msg", "start screen record success.");
                recordState = 2;//开始录屏 
            } else {
                jsonObject.put("msg", "start screen record fail.");
                recordState = 0;//录屏失败 
            }

            jsonObject.put("data", dataObject);
            jsonObject.put("param", paramObject);
            jsonObject.put("cmd", "screenrecord");
            sendToGame(jsonObject);

        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Mirrors sendEndContent but uses the handler's start content; recordState 1 marks a start
     * that has been requested but not yet confirmed.
     */
    private static void sendStartContent() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0");
            jsonObject.put("msg", "pass content to pandora.");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "TGPAToPandora");
            paramObject.put("content", callback.getStartContent());

            jsonObject.put("param", paramObject);
            jsonObject.put("cmd", "screenrecord");
            recordState = 1;
            sendToGame(jsonObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads content as the result code and videoinfo as a nested JSON string whose localVideoPath
     * becomes param.videoPath. If videoinfo or localVideoPath is missing, an exception is thrown
     * before anything is sent, so recordState keeps its previous value.
     */
    private static void sendStopResult(String param) {
        String path = "";
        try {
            JSONObject pandoraParam = new JSONObject(param);
            String recordContent = pandoraParam.optString("content");
            JSONObject videoInfoJson = new JSONObject(pandoraParam.getString("videoinfo"));
            path = videoInfoJson.getString("localVideoPath");

            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("result", "0");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "end");
            paramObject.put("videoPath", path);

            // A missing content field becomes "" through optString; that counts as failure, and
            // the empty string is also sent as the code.
            String msg = recordContent.equals("0") ? "end screen record success."
                    : "end screen record fail.";

            jsonObject.put("msg", msg);
            jsonObject.put("data", dataObject);
            jsonObject.put("code", recordContent);
            jsonObject.put("param", paramObject);
            jsonObject.put("cmd", "screenrecord");
            // Set to 4 whether the stop succeeded or failed.
            recordState = 4;
            sendToGame(jsonObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
