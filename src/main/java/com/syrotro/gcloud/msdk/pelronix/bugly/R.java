package com.syrotro.gcloud.msdk.pelronix.bugly;

public final class R {
    private R() {
    }
}
