/*
 * Describes a local notification as a flat JSON-mapped record. It holds int flags for type,
 * action, icon, lights, ring, vibrate, style and importance, a long builder id, and strings for
 * content, targets, icons, timing and category. Every field carries a JsonProp key equal to its
 * name. The JSONObject and String constructors pass their input to JsonSerializable, and toString
 * dumps every field.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLocalNotification extends JsonSerializable {
    @JsonProp("type")
    public int type;
    @JsonProp("actionType")
    public int actionType;
    @JsonProp("iconType")
    public int iconType;
    @JsonProp("lights")
    public int lights;
    @JsonProp("ring")
    public int ring;
    @JsonProp("vibrate")
    public int vibrate;
    @JsonProp("styleID")
    public int styleID;
    /**
     * builderID is the only long field here; every other numeric field is an int.
     */
    @JsonProp("builderID")
    public long builderID;
    @JsonProp("content")
    public String content;
    @JsonProp("customContent")
    public String customContent;
    @JsonProp("activity")
    public String activity;
    @JsonProp("packageDownloadUrl")
    public String packageDownloadUrl;
    @JsonProp("packageName")
    public String packageName;
    @JsonProp("iconRes")
    public String iconRes;
    /**
     * date, hour and min are declared as String, so their JSON values are held as text, not as
     * numbers.
     */
    @JsonProp("date")
    public String date;
    @JsonProp("hour")
    public String hour;
    @JsonProp("intent")
    public String intent;
    @JsonProp("min")
    public String min;
    @JsonProp("title")
    public String title;
    @JsonProp("url")
    public String url;
    @JsonProp("ringRaw")
    public String ringRaw;
    @JsonProp("smallIcon")
    public String smallIcon;
    @JsonProp("category")
    public String category;
    /**
     * importance is an int declared after the string fields; it is also the last field toString
     * prints.
     */
    @JsonProp("importance")
    public int importance;


    /**
     * Leaves every int and the long at 0 and every string null.
     */
    public MSDKLocalNotification() {

    }

    public MSDKLocalNotification(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Passes raw JSON text to JsonSerializable and propagates its JSONException.
     */
    public MSDKLocalNotification(String json) throws JSONException {
        super(json);
    }


    /**
     * importance is an int, yet it is printed inside quotes, so a default instance shows
     * importance='0'.
     */
    @Override
    public String toString() {
        return "MSDKLocalNotification{" +
                "type=" + type +
                ", actionType=" + actionType +
                ", iconType=" + iconType +
                ", lights=" + lights +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", styleID=" + styleID +
                ", builderID=" + builderID +
                ", content='" + content + '\'' +
                ", customContent='" + customContent + '\'' +
                ", activity='" + activity + '\'' +
                ", packageDownloadUrl='" + packageDownloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconRes='" + iconRes + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", intent='" + intent + '\'' +
                ", min='" + min + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", ringRaw='" + ringRaw + '\'' +
                ", smallIcon='" + smallIcon + '\'' +
                ", category='" + category + '\'' +
                ", importance='" + importance + '\'' +
                '}';
    }
}
