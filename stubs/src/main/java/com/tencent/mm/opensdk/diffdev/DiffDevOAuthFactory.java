// Stand-in for the WeChat open SDK's DiffDevOAuthFactory (outside code, sign-in service not rebuilt): no WeChat server, so the code shown is a plain placeholder that no phone scans unless a test's own call says so.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {
    private static final StandInOAuth oauth = new StandInOAuth();

    public static IDiffDevOAuth getDiffDevOAuth() {
        return oauth;
    }

    /** A test's own call: a phone scanned the code being shown. */
    public static void phoneScanned() {
        oauth.post(null, null);
    }

    /** A test's own call: the player on the phone ended the login (authCode with WechatAuth_Err_OK). */
    public static void phoneFinished(OAuthErrCode errCode, String authCode) {
        oauth.post(errCode, authCode);
    }

    /** Callbacks go to the listeners of a running login, on the main thread. */
    private static class StandInOAuth implements IDiffDevOAuth {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<OAuthListener> listeners = new ArrayList<>();
        private boolean running;

        @Override
        public synchronized boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature, OAuthListener listener) {
            if (TextUtils.isEmpty(appId) || listener == null) {
                return false;
            }
            listeners.add(listener);
            running = true;
            final byte[] qrcode = placeholderCode();
            main.post(() -> {
                for (OAuthListener l : current()) {
                    l.onAuthGotQrcode(null, qrcode);
                }
            });
            return true;
        }

        @Override
        public synchronized boolean stopAuth() {
            boolean wasRunning = running;
            running = false;
            return wasRunning;
        }

        @Override
        public synchronized void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public void detach() {
            stopAuth();
            removeAllListeners();
        }

        private synchronized List<OAuthListener> current() {
            return running ? new ArrayList<>(listeners) : new ArrayList<OAuthListener>();
        }

        /** A null errCode is the scan; any errCode ends the login. */
        void post(final OAuthErrCode errCode, final String authCode) {
            final List<OAuthListener> targets = current();
            if (errCode != null) {
                stopAuth();
            }
            main.post(() -> {
                for (OAuthListener l : targets) {
                    if (errCode == null) {
                        l.onQrcodeScanned();
                    } else {
                        l.onAuthFinish(errCode, authCode);
                    }
                }
            });
        }

        /** A black square on white, as PNG. */
        private static byte[] placeholderCode() {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            new Canvas(bitmap).drawRect(20, 20, 100, 100, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            return out.toByteArray();
        }
    }
}
