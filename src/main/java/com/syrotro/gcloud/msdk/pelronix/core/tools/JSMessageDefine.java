package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Method ids of the messages Java sends to the script side ("android-lifecycle" and
 * "msdkpix-sensitive"); the value travels as "methodID".
 */
public class JSMessageDefine {

    public enum LifeCycleMethod {
        onCreate(1),
        onNewIntent(2),
        onActivityResult(3),
        onRequestPermissionsResult(4),
        onActivityCreated(5),
        onActivityStarted(6),
        onActivityResumed(7),
        onActivityPaused(8),
        onActivityStopped(9),
        onActivitySaveInstanceState(10),
        onActivityDestroyed(11);

        private final int value;

        LifeCycleMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SensitiveMethod {
        setCouldCollectSensitiveInfo(1),
        setSensitiveInfo(2),
        setCollectSensitiveInfo(3);

        private final int value;

        SensitiveMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
