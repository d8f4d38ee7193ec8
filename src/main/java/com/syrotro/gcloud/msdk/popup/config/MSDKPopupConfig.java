/*
 * Turns one popup configuration from JSON into typed fields, writes it back to JSON, and checks
 * that its content is intact. Both parse methods go through initWithJson, which turns numeric
 * codes into the four enums, and they return null when any of them falls back to ERROR.
 * checkLegality then finds the content (an asset, an encrypted file under the app's files
 * directory, or the uri itself) and compares its MD5 with sig. Its result is kept in isValid,
 * which copy and clone carry over. compareTo orders configs by priority, then publish time, then
 * scene.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfig implements MSDKCloneable<MSDKPopupConfig>, Comparable {
    //config内容（json key 定义）
    private interface PopupJsonKey {
        String POP_ID = "pop_id";
        String SCENE_TYPE = "scene_type";
        String SCENE = "scene";
        String VALID_PLATFORM = "valid_platform";
        String WINDOW_TYPE = "pop_type";
        String CONTENT_TYPE = "content_type";
        String URI = "uri";
        String SIG = "sig";
        String FREQUENCY = "pop_freq";
        String PRIORITY = "priority";
        String PUBLISH_TIME = "publish_time";
        String CHECK_URL = "check_url";
        String REPORT_URL = "report_url";
        String NATIVE_STYLE = "native_style";
        String VALID_TIME = "valid_time";
        String EXPIRE_TIME = "expire_time";
    }

    public int popID; //弹窗id
    public SceneType sceneType; //弹窗场景类型
    public String scene; //弹窗场景配置
    public String validPlatform; //弹窗有效平台
    public WindowType windowType; //弹窗样式
    public ContentType contentType; //内容样式
    public String uri = ""; //内容地址
    public String sig = ""; //内容md5
    public Frequency frequency; //展示频率
    public int priority = 0; //优先级
    public long publishTime = 0; //发布时间
    public String checkUrl = ""; //实时查询地址
    public String reportUrl = ""; //日志上报地址
    public String nativeStyle = ""; //native弹窗内容
    public long validTime = 0; // 生效时间
    public long expireTime = 0; // 过期时间

    /**
     * Starts false, so a freshly parsed config reports invalid until checkLegality has run; only
     * checkLegality and copy assign it.
     */
    private volatile boolean isValid = false;

    /**
     * Returns null for malformed JSON or for any of the four enum fields resolving to ERROR. A
     * missing key also ends in ERROR, because the lookup defaults are the ERROR ids; for example,
     * "pop_type": 5 matches no WindowType, so the result is null.
     */
    public static MSDKPopupConfig parse(String popupConfigString) {
        MSDKPopupConfig config = null;
        try {
            config = new MSDKPopupConfig(popupConfigString);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfig.parse err: " + e);
            return null;
        }

        if (config.sceneType == SceneType.ERROR || config.windowType == WindowType.ERROR ||
                config.contentType == ContentType.ERROR || config.frequency == Frequency.ERROR) {
            return null;
        }

        return config;
    }

    /**
     * Applies the same ERROR check as the String overload; there is no JSONException to catch
     * because this constructor does not declare one.
     */
    public static MSDKPopupConfig parse(JSONObject jsonObject) {
        MSDKPopupConfig config = new MSDKPopupConfig(jsonObject);
        if (config.sceneType == SceneType.ERROR || config.windowType == WindowType.ERROR ||
                config.contentType == ContentType.ERROR || config.frequency == Frequency.ERROR) {
            return null;
        }

        return config;
    }

    private MSDKPopupConfig() {
    }

    private MSDKPopupConfig(String jsonString) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            initWithJson(jsonObject);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfig.Constructor err: " + e.toString());
            // Rethrown after logging so parse(String) can return null instead of a half-filled
            // config.
            throw e;
        }
    }

    private MSDKPopupConfig(JSONObject jsonObject) {
        initWithJson(jsonObject);
    }

    /**
     * Enums are written as their numeric ids, the same codes initWithJson reads, so the output
     * parses back to an equal config. If any put throws, the method returns null rather than a
     * partial object.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PopupJsonKey.POP_ID, popID);
            jsonObject.put(PopupJsonKey.SCENE_TYPE, sceneType.id);
            jsonObject.put(PopupJsonKey.SCENE, scene);
            jsonObject.put(PopupJsonKey.VALID_PLATFORM, validPlatform);
            jsonObject.put(PopupJsonKey.WINDOW_TYPE, windowType.id);
            jsonObject.put(PopupJsonKey.CONTENT_TYPE, contentType.id);
            jsonObject.put(PopupJsonKey.URI, uri);
            jsonObject.put(PopupJsonKey.SIG, sig);
            jsonObject.put(PopupJsonKey.FREQUENCY, frequency.id);
            jsonObject.put(PopupJsonKey.PRIORITY, priority);
            jsonObject.put(PopupJsonKey.PUBLISH_TIME, publishTime);
            jsonObject.put(PopupJsonKey.CHECK_URL, checkUrl);
            jsonObject.put(PopupJsonKey.REPORT_URL, reportUrl);
            jsonObject.put(PopupJsonKey.NATIVE_STYLE, nativeStyle);
            jsonObject.put(PopupJsonKey.VALID_TIME, validTime);
            jsonObject.put(PopupJsonKey.EXPIRE_TIME, expireTime);
            return jsonObject;
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKPopupConfig.toJsonString err: " + e.toString());
            return null;
        }
    }

    /**
     * Each enum is looked up again by its id, which gives back the same constant, so the source's
     * enum fields must be non-null. Strings are shared as references, and isValid is copied so a
     * clone keeps the result of an earlier checkLegality.
     */
    public void copy(MSDKPopupConfig mDataObj) {
        popID = mDataObj.popID;
        sceneType = SceneType.valueOf(mDataObj.sceneType.id);
        scene = mDataObj.scene;
        validPlatform = mDataObj.validPlatform;
        windowType = WindowType.valueOf(mDataObj.windowType.id);
        contentType = ContentType.valueOf(mDataObj.contentType.id);
        uri = mDataObj.uri;
        sig = mDataObj.sig;
        frequency = Frequency.valueOf(mDataObj.frequency.id);
        priority = mDataObj.priority;
        publishTime = mDataObj.publishTime;
        validTime = mDataObj.validTime;
        checkUrl = mDataObj.checkUrl;
        reportUrl = mDataObj.reportUrl;
        nativeStyle = mDataObj.nativeStyle;
        expireTime = mDataObj.expireTime;
        isValid = mDataObj.isValid;
    }

    @Override
    public MSDKPopupConfig clone() {
        // Builds through the private no-argument constructor plus copy, so no JSON is parsed.
        MSDKPopupConfig config = new MSDKPopupConfig();
        config.copy(this);
        return config;
    }

    static File getHtmlFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/html");
    }

    static File getPluginFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/plugin");
    }

    /**
     * The file name holds the three type ids and sig. For example, scene type 1, window type 2,
     * HTML (2) and sig "ab12" give <filesDir>/popup/html/MSDKPopup_1_2_2_ab12.html. Content with a
     * new sig therefore maps to a new file. URL and ERROR content return "".
     */
    public String getPopupFilePath(Context context) {
        if (contentType == ContentType.RICH_TEXT || contentType == ContentType.HTML) {
            return String.format("%s%sMSDKPopup_%d_%d_%d_%s.html", getHtmlFileDir(context).getAbsolutePath(),
                    File.separator,
                    sceneType.id, windowType.id, contentType.id, sig);
        } else if (contentType == ContentType.PLUGIN) {
            return String.format("%s%sMSDKPopup_%d_%d_%d_%s.apk", getPluginFileDir(context).getAbsolutePath(), File.separator,
                    sceneType.id, windowType.id, contentType.id, sig);
        }

        return "";
    }

    /**
     * 判断配置文件是否 assets 资源
     */
    public boolean isAssetsConfig() {
        // Only rich-text and HTML configs can be assets, and only when uri is non-empty and starts
        // with neither of the prefixes checked here; such a uri is used as an asset path.
        return (contentType == ContentType.RICH_TEXT || contentType == ContentType.HTML)
                && (!TextUtils.isEmpty(uri) && !uri.startsWith("http:") && !uri.startsWith("https"));
    }

    /**
     * 配置文件是否合法
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * 检查配置文件的合法性
     */
    public boolean checkLegality(final Context context) {
        // Reset first so that any branch that fails or returns early leaves the config marked
        // invalid.
        isValid = false;
        if (contentType == ContentType.RICH_TEXT || contentType == ContentType.HTML) {
            if (isAssetsConfig()) {
                isValid = FileUtils.isAssetExists(context, uri);
            } else {
                final String path = getPopupFilePath(context);
                final File file = new File(path);

                if (file.exists()) {
                    byte[] content = FileUtils.read(file);
                    if (content != null && content.length > 0) {
                        // The file holds encrypted bytes. If decrypt calls the listener, the bytes
                        // it passes are run through MSDKCryptUtils.encrypt and written over the
                        // same file.
                        String decryptedContent = MSDKCryptUtils.decrypt(context, content, new MSDKCryptUtils.OnUpdateEncryptionListener() {
                            @Override
                            public void onUpdate(byte[] encryptedContent) {
                                String content = MSDKCryptUtils.encrypt(context, encryptedContent);
                                FileUtils.write(file.getAbsolutePath(), content.getBytes());
                            }
                        });

                        if (!TextUtils.isEmpty(decryptedContent)) {
                            // The MD5 of the decrypted text is compared with sig without regard to
                            // case, so a hex digest in either case matches.
                            String md5 = Md5.md5(decryptedContent);
                            isValid = TextUtils.equals(sig.toLowerCase(), md5.toLowerCase());

                            if (!isValid) {
                                MSDKPopupLog.e(String.format("%s, md5 is invalid", path));
                            }
                        } else {
                            MSDKPopupLog.e(String.format("%s, decryptedContent is empty", path));
                        }
                    } else {
                        MSDKPopupLog.e(String.format("%s, content is empty", path));
                    }
                } else {
                    MSDKPopupLog.e(String.format("%s is not exists", path));
                }
            }
        } else if (contentType == ContentType.URL) {
            // For URL content there is no file: sig must equal the MD5 of the uri string itself.
            isValid = TextUtils.equals(sig.toLowerCase(), Md5.md5(uri).toLowerCase());

            if (!isValid) {
                MSDKPopupLog.e(String.format("%s, md5 is invalid", uri));
            }
        } else if (contentType == ContentType.PLUGIN) {
            //todo plugin
        }

        return isValid;
    }

    @Override
    public int compareTo(Object o) {
        // The argument is cast straight to a config, so comparing against any other type throws
        // ClassCastException.
        MSDKPopupConfig config = (MSDKPopupConfig) o;
        MSDKPopupConfig msdkPopupConfig = config;
        // Other minus this puts higher priority first. For example, this.priority 5 against 3
        // gives -2, so this sorts first. On equal priority, the later publishTime sorts first; on
        // equal time, scenes are compared in reverse string order, and the result is 0 if either
        // scene is empty.
        int ret = msdkPopupConfig.priority - priority;
        if (ret == 0) {
            long timeDiff = msdkPopupConfig.publishTime - publishTime;
            if (timeDiff == 0) {
                if (!TextUtils.isEmpty(msdkPopupConfig.scene) && !TextUtils.isEmpty(scene)) {
                    return msdkPopupConfig.scene.compareTo(scene);
                }
                return 0;
            }
            // The long difference is reduced to its sign instead of being cast to int, so large
            // time gaps cannot wrap around.
            return timeDiff > 0 ? 1 : -1;
        }

        return ret;
    }

    /**
     * Missing keys fall back to 0 for numbers, "" for strings and each enum's ERROR id, which
     * parse then rejects.
     */
    private void initWithJson(JSONObject jsonObject) {
        popID = JsonUtils.getInt(jsonObject, PopupJsonKey.POP_ID, 0);
        sceneType = SceneType.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.SCENE_TYPE, SceneType.ERROR.id));
        scene = JsonUtils.getString(jsonObject, PopupJsonKey.SCENE, "");
        validPlatform = JsonUtils.getString(jsonObject, PopupJsonKey.VALID_PLATFORM, "");
        windowType = WindowType.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.WINDOW_TYPE, WindowType.ERROR.id));
        contentType = ContentType.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.CONTENT_TYPE, ContentType.ERROR.id));
        uri = JsonUtils.getString(jsonObject, PopupJsonKey.URI, "");
        sig = JsonUtils.getString(jsonObject, PopupJsonKey.SIG, "");
        frequency = Frequency.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.FREQUENCY, Frequency.ERROR.id));
        priority = JsonUtils.getInt(jsonObject, PopupJsonKey.PRIORITY, 0);
        publishTime = JsonUtils.getLong(jsonObject, PopupJsonKey.PUBLISH_TIME, 0);
        checkUrl = JsonUtils.getString(jsonObject, PopupJsonKey.CHECK_URL, "");
        reportUrl = JsonUtils.getString(jsonObject, PopupJsonKey.REPORT_URL, "");
        nativeStyle = JsonUtils.getString(jsonObject, PopupJsonKey.NATIVE_STYLE, "");
        validTime = JsonUtils.getLong(jsonObject, PopupJsonKey.VALID_TIME, 0);
        expireTime = JsonUtils.getLong(jsonObject, PopupJsonKey.EXPIRE_TIME, 0);
    }

    /**
     * config文件相关信息
     */

    public enum SceneType {
        /**
         * ERROR is the fallback for any unmatched code, and parse rejects a config that holds it.
         */
        ERROR(-1),
        DEFAULT(0),
        LAUNCH(1),
        BEFORE_PLATFORM_LOGIN(2),
        AFTER_PLATFROM_LOGIN(3),
        BEFORE_LOGIN_CALLBACK(4),
        BEFORE_AUTO_LOGIN_CALLBACK(5);

        public int id;

        SceneType(int id) {
            this.id = id;
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by numeric id; an unknown id is
         * logged and returns ERROR instead of throwing.
         */
        public static SceneType valueOf(int value) throws IllegalArgumentException {
            for (SceneType sceneType : SceneType.values()) {
                if (sceneType.id == value) {
                    return sceneType;
                }
            }

            MSDKPopupLog.e(String.format("SceneType.valueOf err: %d cannot match SceneType", value));

            return ERROR;
        }
    }

    /**
     * The ids are the codes read from and written to the "pop_type" key.
     */
    public enum WindowType {
        ERROR(-1),
        CAN_SKIP(1),
        NO_SKIP(2);

        public int id;

        WindowType(int id) {
            this.id = id;
        }

        /**
         * Same lookup as SceneType.valueOf: a linear scan by id, falling back to ERROR.
         */
        public static WindowType valueOf(int value) throws IllegalArgumentException {
            for (WindowType windowType : WindowType.values()) {
                if (windowType.id == value) {
                    return windowType;
                }
            }

            MSDKPopupLog.e(String.format("WindowType.valueOf err: %d cannot match WindowType", value));

            return ERROR;
        }
    }

    /**
     * The ids are the codes for "content_type"; they choose how checkLegality verifies content and
     * where getPopupFilePath puts it.
     */
    public enum ContentType {
        ERROR(-1),
        RICH_TEXT(1),
        HTML(2),
        URL(3),
        PLUGIN(4);

        public int id;

        ContentType(int id) {
            this.id = id;
        }

        /**
         * An unknown content code is logged and yields ERROR, which makes parse return null.
         */
        public static ContentType valueOf(int value) throws IllegalArgumentException {
            for (ContentType contentType : ContentType.values()) {
                if (contentType.id == value) {
                    return contentType;
                }
            }

            MSDKPopupLog.e(String.format("ContentType.valueOf err: %d cannot match ContentType", value));

            return ERROR;
        }
    }

    /**
     * The ids are the codes read from and written to the "pop_freq" key.
     */
    public enum Frequency {
        ERROR(-1),
        ONCE(1),
        ALWAYS(2),
        CONDITION(3);

        public int id;

        Frequency(int id) {
            this.id = id;
        }

        /**
         * An unknown frequency code is logged and yields ERROR, which makes parse return null.
         */
        public static Frequency valueOf(int value) throws IllegalArgumentException {
            for (Frequency frequency : Frequency.values()) {
                if (frequency.id == value) {
                    return frequency;
                }
            }

            MSDKPopupLog.e(String.format("Frequency.valueOf err: %d cannot match Frequency", value));

            return ERROR;
        }
    }
}
