package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/**
 * A local task run on the game's request. exceuteLocalTask checks the parameters and returns an
 * ErrorCode key; the result itself goes to the callback.
 */
public interface ILocalTask {
    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);

    int checkParam(HashMap<String, String> param);
}
