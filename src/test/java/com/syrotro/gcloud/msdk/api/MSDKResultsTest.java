package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.group.MSDKGroupRet;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.notice.MSDKNoticeRet;
import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKToolsRet;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The native core builds the MSDK*Ret results from JSON and hands them to the observers the engine
 * registered; these tests build them the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKResultsTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();

    @Test
    public void groupResultReadsItsFieldsAndList() throws Exception {
        MSDKGroupRet ret = new MSDKGroupRet("{\"methodNameID\":313,\"retCode\":0,\"retMsg\":\"success\","
                + "\"thirdCode\":\"12\",\"groupID\":\"g1\",\"status\":2,"
                + "\"groupInfo\":[{\"groupID\":\"g1\",\"groupName\":\"Clan\"},{\"groupID\":\"g2\",\"groupName\":\"Pals\"}]}");

        assertEquals(313, ret.methodNameID);
        assertEquals("success", ret.retMsg);
        assertEquals(12, ret.thirdCode);
        assertEquals(2, ret.status);
        assertNull(ret.groupName);
        assertEquals(2, ret.groupInfo.size());
        assertEquals("Pals", ret.groupInfo.get(1).groupName);
    }

    @Test
    public void noticeListsAndNestedObjectsSurviveARoundTrip() throws Exception {
        String json = "{\"retCode\":0,\"reqID\":\"r9\",\"noticeInfoList\":[{\"noticeID\":5,\"language\":\"en\","
                + "\"textInfo\":{\"noticeTitle\":\"Maintenance\",\"noticeContent\":\"Back at 10\"},"
                + "\"picUrlList\":[{\"noticePicUrl\":\"http://127.0.0.1/a.png\",\"screenDir\":1}]}]}";
        MSDKNoticeRet ret = new MSDKNoticeRet(new MSDKNoticeRet(json).toJSONString());

        assertEquals("r9", ret.reqID);
        assertEquals(5, ret.noticeInfoList.get(0).noticeID);
        assertEquals("Maintenance", ret.noticeInfoList.get(0).textInfo.noticeTitle);
        assertEquals("http://127.0.0.1/a.png", ret.noticeInfoList.get(0).picUrlList.get(0).noticePicUrl);
        assertEquals(1, ret.noticeInfoList.get(0).picUrlList.get(0).screenDir);
    }

    @Test
    public void loginToolsPushAndLbsResultsReadTheirKeys() throws Exception {
        MSDKLoginRet login = new MSDKLoginRet("{\"openid\":\"o1\",\"token_expire_time\":1893456000123,\"first\":1}");
        assertEquals("o1", login.openID);
        assertEquals(1893456000123L, login.tokenExpire);
        assertEquals(1, login.firstLogin);
        assertEquals("myapp://open", new MSDKToolsRet("{\"link\":\"myapp://open\"}").link);
        MSDKPushRet push = new MSDKPushRet("{\"type\":518,\"notification\":\"{\\\"title\\\":\\\"hi\\\"}\"}");
        assertEquals(518, push.type);
        assertEquals("hi", new JSONObject(push.notification).getString("title"));
        MSDKLBSRelationRet lbs = new MSDKLBSRelationRet("{\"personList\":[{}, {}],\"isLost\":\"false\"}");
        assertEquals(2, lbs.personList.size());
    }

    @Test
    public void malformedResultJsonThrows() {
        assertThrows(JSONException.class, () -> new MSDKGroupRet("{\"groupID\":"));
        assertThrows(JSONException.class, () -> new MSDKLoginRet("{\"token_expire_time\":\"soon\"}"));
        assertThrows(JSONException.class, () -> new MSDKGroupRet("{\"groupInfo\":{\"groupID\":\"g1\"}}"));
        assertThrows(JSONException.class, () -> new MSDKNoticeRet("{\"noticeInfoList\":[{\"textInfo\":\"plain\"}]}"));
    }

    @Test
    public void initResultIsKeptForObserversSetLater() throws Exception {
        final List<MSDKRet> received = new ArrayList<>();
        MSDKPlatform.setMSDKInitObserver(received::add);
        Method complete = MSDKPlatform.class.getDeclaredMethod("onMSDKInitComplete", MSDKRet.class);
        complete.setAccessible(true);
        MSDKRet ret = new MSDKRet("{\"methodNameID\":101,\"retCode\":0}");
        complete.invoke(null, ret);
        complete.invoke(null, new Object[]{null});

        MSDKPlatform.setMSDKInitObserver(received::add);

        assertEquals(3, received.size());
        assertSame(ret, received.get(0));
        assertSame(ret, received.get(2));
    }
}
