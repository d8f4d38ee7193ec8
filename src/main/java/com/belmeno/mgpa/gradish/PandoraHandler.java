package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screen-record relay hands the in-game recorder ("Pandora"), from the cloud config's
 * "pandora" object: the callback keys to register, and the contents sent on start and on end.
 */
public class PandoraHandler {
    private final List<String> keys = new ArrayList<>();
    private final String content;
    private final String startContent;

    PandoraHandler(JSONObject json) {
        JSONArray array = json.optJSONArray("keys");
        for (int i = 0; array != null && i < array.length(); i++) {
            keys.add(array.optString(i));
        }
        content = json.optString("content", "");
        startContent = json.optString("startContent", "");
    }

    public List<String> getKeys() {
        return keys;
    }

    public String getContent() {
        return content;
    }

    public String getStartContent() {
        return startContent;
    }
}
