package com.tencent.gcloud.gpm.messageobserver;

import static com.tencent.gcloud.gpm.GpmTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;

import com.tencent.gcloud.gpm.GpmTestSupport;
import com.tencent.gcloud.gpm.portal.GPMAgent;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneralObserverTest {

    private static IMessageObserver observer(GPMModuleTemplate module, String name) throws Exception {
        Field f = GPMModuleTemplate.class.getDeclaredField(name);
        f.setAccessible(true);
        return (IMessageObserver) f.get(module);
    }

    @Test
    public void moduleNotificationsReachUnity() throws Exception {
        // The module's observers exist once the agent has built it; its init is not needed.
        GPMAgent agent = new GPMAgent();
        agent.initContext(RuntimeEnvironment.getApplication(), "app", "ch", false, 2);
        GPMModuleTemplate apm = (GPMModuleTemplate) GpmTestSupport.<List<?>>field(agent, "mSDKKitList").get(0);
        org.robolectric.shadows.ShadowLog.clear();
        // The native library notifies through the module's observers.
        observer(apm, "mMarkLevelActionObserver").onMessage("town");
        observer(apm, "mSetQualityActionObserver").onMessage("2");
        observer(apm, "mFpsActionObserver").onMessage("59.5");
        observer(apm, "mLogActionObserver").onMessage("hello");
        observer(apm, "mLogActionObserver").onMessage(null);
        String prefix = "UnitySendMessage UnityGPMCallBackGameObejct.";
        assertEquals(Arrays.asList(prefix + "GPMOnMarkLevelLoad(town)", prefix + "GPMOnSetQuality(2)",
                prefix + "GPMOnFpsNotify(59.5)", prefix + "GPMOnLog(hello)"), unityMessages());
    }
}
