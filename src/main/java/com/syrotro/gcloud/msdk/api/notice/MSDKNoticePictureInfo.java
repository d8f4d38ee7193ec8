/*
 * Describes one picture of a notice: its URL, hashcode, title and size as strings, and its screen
 * direction as an int. It is the element type that MSDKNoticeInfo names in the JsonList on its
 * picture list. Its constructors pass JSON to JsonSerializable in the same way as the other notice
 * types.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticePictureInfo extends JsonSerializable {
    // 图片的url
    @JsonProp("noticePicUrl")
    public String noticePicUrl;

    // 图片的hashcode
    @JsonProp("noticePicHashcode")
    public String noticePicHashcode;

    // 图片的title
    @JsonProp("noticePicTitle")
    public String noticePicTitle;

    // 图片的size
    @JsonProp("noticePicSize")
    public String noticePicSize;

    // 图片方位
    @JsonProp("screenDir")
    public int screenDir;

    /**
     * Leaves the four strings null and screenDir at 0.
     */
    public MSDKNoticePictureInfo() {
    }

    public MSDKNoticePictureInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKNoticePictureInfo(String string) throws JSONException {
        super(string);
    }

    /**
     * The string fields are printed inside single quotes and screenDir without quotes.
     */
    @Override
    public String toString() {
        return "MSDKNoticePictureInfo{" +
                "noticePicUrl='" + noticePicUrl + '\'' +
                ", noticePicHashcode='" + noticePicHashcode + '\'' +
                ", noticePicTitle='" + noticePicTitle + '\'' +
                ", noticePicSize='" + noticePicSize + '\'' +
                ", screenDir=" + screenDir +
                '}';
    }
}
