/*
 * Hosts the game as a UnityPlayerActivity. A static initializer loads native plugins before any
 * instance exists. onCreate then makes the window fullscreen, registers GCloudAppLifecycle
 * observers by class name and forwards creation to them, prepares PermissionUtils, writes a
 * preference flag and installs a window-insets listener that stores cutout rectangles in
 * NotchScreenUtils. Each later lifecycle callback, permission result and activity result goes
 * first to super and then to GCloudAppLifecycle.Instance. The public methods ShowDialog,
 * InvokeUnity and EnableInput let other code open a dialog that reports back to a Unity object,
 * send a message to a Unity object, and switch whether key, touch and motion input reaches the
 * player.
 */
package com.tencent.pocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.kgvmp.notch.NotchManager;
import com.tencent.pocket.notch.NotchScreenUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PocketActivity extends UnityPlayerActivity {

    /**
     * Request code passed to ActivityCompat.requestPermissions. It comes back as requestCode in
     * onRequestPermissionsResult and is echoed to Unity in the result string.
     */
    private final int PermissionRequestCode = 100;
    /**
     * Result codes written after "requestResult:" in the string sent to Unity: 0 for granted, -1
     * for refused, -2 for refused with do-not-ask-again.
     */
    private final int USER_GRANTED = 0;
    private final int USER_REFUSE = -1;
    private final int USER_REFUSE_ANDDONTASK = -2;

    static{
        // 加载插件
        loadPluginByReflection("PluginCrosCurl");
        // Together with the call above, these run once when the class is initialized, in this
        // order, before any instance reaches onCreate.
        loadPluginByReflection("GPelroNix");
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("MSDKUnityAdapter");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("tgpa");
    }

    /**
     * 反射 方式加载插件，若失败则通过System.loadLibrary加载
     */
    public static void loadPluginByReflection(String pluginName) {
        // Looking PluginUtils up by name means its absence shows up as an exception caught below,
        // not as a link failure of this class.
        try {
            Class<?> piu = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method_loadLibrary = piu.getDeclaredMethod("loadLibrary", String.class);
            method_loadLibrary.invoke(piu, pluginName);
        } catch (Exception ex) {
            ex.printStackTrace();
            // This is the fallback. Any exception from the lookup or the invocation leads to a
            // direct System.loadLibrary with the same name. An exception thrown inside loadLibrary
            // also counts, because it arrives wrapped in InvocationTargetException.
            try {
                System.loadLibrary(pluginName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 动态权限申请相关
     */
    private void RequestPermission(Activity activity, List<String> list, int requestCode) {
        // A null activity or a null list makes this a no-op.
        if (activity != null && list != null) {
            List<String> request = new ArrayList();

            for(int i = 0; i < list.size(); ++i) {
                String permission = (String)list.get(i);
                // Keeps only non-null permissions that are not yet granted, since
                // checkSelfPermission returns PERMISSION_GRANTED (0) for granted ones. For
                // example, [CAMERA granted, RECORD_AUDIO denied, null] gives [RECORD_AUDIO].
                if (permission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != 0) {
                    request.add(permission);
                }
            }

            // When everything is already granted, no system dialog is shown and no
            // onRequestPermissionsResult follows.
            if (request.size() > 0) {
                ActivityCompat.requestPermissions(activity, (String[])request.toArray(new String[request.size()]), requestCode);
            }
        }
    }

    /**
     * 动态权限申请
     */
    private void GCloudSDKRequestDynamicPermissions() {
        List<String> list = new ArrayList();

        RequestPermission(this, list, PermissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PocketActivity","PocketActivity onCreate");

        setFullScreen();

        // Observers are added by class-name string before GCloudAppLifecycle.Instance.onCreate is
        // called below, so they are already registered when that call is made.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.minomex.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");


        GCloudSDKRequestDynamicPermissions();

        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        InitPermissionUtils(this);

        InitQimei(this);

        setOnApplyWindowInsetsListener();  //挖孔屏信息获取
    }


    /**
     * Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show the bars briefly
     * before they hide again. The LAYOUT_* flags lay content out as if the bars were absent, so
     * the view is not resized when they appear.
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );

        // layoutInDisplayCutoutMode exists from API 28. SHORT_EDGES lets the window extend into a
        // cutout on the short edges, and those are the areas the insets listener later reports.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    //挖孔屏信息获取
    protected void setOnApplyWindowInsetsListener() {
        Log.e("screen","notchManager Init, SDK INT = " + android.os.Build.VERSION.SDK_INT);
        // createNotchSupport runs on every API level. Only the listener needs API 21, where
        // View.OnApplyWindowInsetsListener was added.
        NotchManager.getInstance().createNotchSupport(this);
        if (Build.VERSION.SDK_INT >= 21) {
            final PocketActivity mContext = this;
            // Set on the root view, so each time the window dispatches insets the current cutouts
            // are recomputed. The insets are returned unchanged, so they are not consumed.
            getWindow().getDecorView().findViewById(android.R.id.content).getRootView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // When hasNotchSupport returns false, NotchScreenUtils is left as it is and
                    // keeps whatever an earlier pass stored.
                    if (NotchManager.getInstance().hasNotchSupport(mContext, windowInsets)) {
                        List<Rect> notchSize = NotchManager.getInstance().getNotchSize(mContext, windowInsets);
                        int[] outData = null;
                        int msgLen = notchSize.size();
                        boolean bNotch = false;
                        if (msgLen > 0) {
                            // Packs four ints per rectangle in the order left, right, bottom, top,
                            // which is not Rect's left, top, right, bottom. For example, rects
                            // (0,0,100,80) and (980,0,1080,80) give 8 ints and msg
                            // "0,100,80,0;980,1080,80,0".
                            outData = new int [msgLen * 4];
                            String msg = "";
                            for (int i = 0; i < msgLen; ++i) {
                                Rect rect = notchSize.get(i);
                                msg += rect.left + "," + rect.right + "," + rect.bottom + "," + rect.top;
                                // Puts a semicolon only between rectangles, never after the last
                                // one.
                                if (i < (msgLen - 1)) {
                                    msg += ";";
                                }
                                outData[i * 4 + 0] = rect.left;
                                outData[i * 4 + 1] = rect.right;
                                outData[i * 4 + 2] = rect.bottom;
                                outData[i * 4 + 3] = rect.top;
                            }
                            bNotch = true;
                            Log.e("NotchManager onApplyWindowInsets: msg = ", msg);
                        } else {
                            // An empty list stores false with a null array, and updateNotchInfo
                            // turns the null into four zeros.
                            bNotch = false;
                        }
                        NotchScreenUtils.updateNotchInfo(bNotch, outData);
                    }
                    Log.i("NotchManager onApplyWindowInsets", "notchInfo: " + NotchManager.getInstance().getNotchInfo());
                    return windowInsets;
                }
            });
        }
    }

    /**
     * Calls UnityPlayerActivity.onCreate directly, skipping this class's setup and the GCloud
     * dispatch. superOnDestroyWrapper does the same for onDestroy.
     */
    protected void superOnCreateWrapper(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    protected void superOnDestroyWrapper() {
        super.onDestroy();
    }


    private void InitPermissionUtils(Context context) {
        // Hands the activity to the PermissionUtils singleton, which onRequestPermissionsResult
        // uses later.
        PermissionUtils.getInstance().InitContex(context);
    }


    /**
     * 关闭该Pocket APP的QIMEI
     */
    private void InitQimei(Context context) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the value is stored before
        // onCreate continues.
        SharedPreferences.Editor edit = context.getSharedPreferences("tbss", 0).edit();
        edit.putString("beacon_enable", "close");
        edit.commit();
    }

    /**
     * 显示dialog
     * 
     */
    public void ShowDialog(final String mTitle, final String mContent, final String strObjectName, final String strFunName) {
        // Dialogs must be built on the UI thread, and runOnUiThread lets this method be called
        // from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PocketActivity.this);
                builder.setTitle(mTitle).setMessage(mContent)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InvokeUnity(strObjectName,strFunName);
                            }
                        })
                        .setNegativeButton("取消",null);
                AlertDialog dlg = builder.create();
                dlg.show();
                WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                // getButton returns buttons only after show(), so their text size is set here. -2
                // and -1 are BUTTON_NEGATIVE and BUTTON_POSITIVE.
                Button btnNeg = dlg.getButton(-2);
                btnNeg.setTextSize(18);
                Button btnPos = dlg.getButton(-1);
                btnPos.setTextSize(18);
            }
        });
    }

    /**
     * 调用unity对象的函数
     *
     */
    public void InvokeUnity(String strObjectName,String strFunName)
    {
        // UnitySendMessage finds the GameObject by name and calls the named method with the string
        // argument, which here is always empty.
        UnityPlayer.UnitySendMessage(strObjectName,strFunName,"");
    }

    /**
     * 动态权限申请回调
     */
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {

        String log = "onRequestPermissionsResult: requestCode:"+requestCode;
        log += ";permissions:"+Arrays.toString(permissions);
        log += ";grantResults:"+Arrays.toString(grantResults);
        Log.i("PermissionUtils", "onRequestPermissionsResult: requestCode"+log);

        // PermissionUtils gets only the permission names, not grantResults, and calls the matching
        // callbacks below. Each callback sends GlobalObject.OnRequestPermissionCallBack a string
        // such as "requestCode:100;requestResult:-1;permissions:[android.permission.CAMERA]".
        PermissionUtils.getInstance().onRequestMorePermissionsResult(permissions,
                new PermissionUtils.PermissionCheckCallBack() {

                    @Override
                    public void onUserHasAlreadyRefuseAndDontAsk(String... permission) {
                        // 用户拒绝并且不再提醒
                        String log = "requestCode:"+requestCode;
                        log += ";requestResult:"+USER_REFUSE_ANDDONTASK;
                        log += ";permissions:"+Arrays.toString(permission);
                        UnityPlayer.UnitySendMessage("GlobalObject","OnRequestPermissionCallBack",log);
                    }

                    @Override
                    public void onUserHasAlreadyRefuse(String... permission) {
                        // 用户拒绝权限
                        String log = "requestCode:"+requestCode;
                        log += ";requestResult:"+USER_REFUSE;
                        log += ";permissions:"+Arrays.toString(permission);
                        UnityPlayer.UnitySendMessage("GlobalObject","OnRequestPermissionCallBack",log);
                    }

                    @Override
                    public void onHasPermission(String... permission) {
                        // 玩家已经同意权限
                        String log = "requestCode:"+requestCode;
                        log += ";requestResult:"+USER_GRANTED;
                        log += ";permissions:"+Arrays.toString(permission);
                        UnityPlayer.UnitySendMessage("GlobalObject","OnRequestPermissionCallBack",log);
                    }
                });

        // After that, super and GCloudAppLifecycle both receive the original arrays, whatever
        // PermissionUtils reported.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 键盘鼠标事件的接受与拦截
     */
    private boolean bEnableInput = false;
    /**
     * bEnableInput starts false, so every event through the overrides below is swallowed from
     * creation until EnableInput(true). Passing false blocks input again.
     */
    public void EnableInput(boolean Value)
    {
        bEnableInput = Value;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event as handled, so it never reaches the views or the Unity
        // player.
        if(!bEnableInput)
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!bEnableInput)
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if(!bEnableInput)
        {
            return true;
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if(!bEnableInput)
        {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // The same gate also stops accessibility event population.
        if(!bEnableInput)
        {
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if(!bEnableInput)
        {
            return true;
        }
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(!bEnableInput)
        {
            return true;
        }
        // When input is enabled, key, touch and generic motion callbacks go straight to the Unity
        // player through injectEvent instead of Activity's defaults. Its result is returned as the
        // handled flag.
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!bEnableInput)
        {
            return true;
        }
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bEnableInput) {
            return true;
        }
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!bEnableInput) {
            return true;
        }
        return this.mUnityPlayer.injectEvent(event);
    }


    @Override
    public void onStart()
    {
        // Each lifecycle override calls super first and GCloudAppLifecycle second, so the
        // observers always run after Unity's own handling, including in onDestroy.
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }
}
