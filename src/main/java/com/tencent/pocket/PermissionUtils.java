/*
 * Checks, requests and explains Android runtime permissions through one lazily created shared
 * instance. InitContex must be called first. The request and rationale methods cast the stored
 * context to Activity, so it must be one for them. A typical flow checks a list with
 * checkMorePermissions, requests the missing ones, then passes them to
 * onRequestMorePermissionsResult. That method sorts the outcome into granted, refused, or refused
 * with no further prompt, and JumptoAppSetting opens the app's system settings page.
 */
package com.tencent.pocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile PermissionUtils m_instance = null;
    /**
     * Null until InitContex; checks on Android M and later, requests, and the settings jump all
     * dereference it.
     */
    private Context context;

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance() {
        if(m_instance == null) {
            synchronized(PermissionUtils.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if(m_instance == null) {
                    m_instance = new PermissionUtils();
                }
            }
        }
        return m_instance;
    }

    public void InitContex(Context ctx) {
        context = ctx;
    }

    public boolean checkPermission(String permission){
        int checkResult = 0;
        // Below Android M nothing is checked: checkResult stays 0, which equals
        // PackageManager.PERMISSION_GRANTED, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //只有在targetSdkVersion为23以上时候才能用ContextCompat.checkSelfPermission或者在当前activity中用context.checkSelfPermission
            Log.i("PermissionUtils", "use context.checkSelfPermission: "  + (context.getApplicationInfo().targetSdkVersion >= 23));
            // Apps targeting below API 23 go through PermissionChecker instead of the context's
            // own check.
            if(context.getApplicationInfo().targetSdkVersion >= 23)
                checkResult = context.checkSelfPermission(permission);
            else
                checkResult = PermissionChecker.checkSelfPermission(context, permission);
        }
        Log.i("PermissionUtils", "checkPermission: " + checkResult);
        return checkResult == PackageManager.PERMISSION_GRANTED;

    }

    public void JumptoAppSetting() {
        Log.i("PermissionUtils", "JumptoAppSetting Build.VERSION.SDK_INT is: " + Build.VERSION.SDK_INT);
        try {
            // An exception from building or starting the intent, such as no matching activity, is
            // logged rather than thrown.
            DefaultJumpToSetting();
        }
        catch (Exception e) {
            Log.i("PermissionUtils", "PermissionUtils exception: "  + e.getMessage());
        }
    }

    private void DefaultJumpToSetting() {
        Intent localIntent = new Intent();
        // NEW_TASK lets startActivity work even when the stored context is not an Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Gingerbread on, the app details screen is opened by action plus package URI; the
        // FROYO branch names the settings activity directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    public void  requestPermission(String permission,int requestCode ) {
        Log.i("PermissionUtils", "requestPermission permission is: " + permission+", requestCode is: "+requestCode);
        // The result arrives in the activity's onRequestPermissionsResult carrying this
        // requestCode.
        ActivityCompat.requestPermissions((Activity)context, new String[]{permission}, requestCode);
    }

    public void  requestMorePermissions(List<String> permissions,int requestCode){
        // Sizing the array to the list lets toArray fill it directly; an empty list produces a
        // zero-length request.
        String[] permissionarray =(String[])permissions.toArray(new String[permissions.size()]);
        requestMorePermissionArray(permissionarray,requestCode);
    }

    public void  requestMorePermissionArray(String[] permissions,int requestCode){
        ActivityCompat.requestPermissions((Activity)context, permissions, requestCode);
    }

    public List<String>  checkMorePermissions(String[] permissions){
        List<String> RermissionList=new ArrayList<>();
        // Returns the denied permissions in input order; an empty result means all are granted,
        // and an empty input gives an empty list.
        for(int i=0;i<permissions.length;i++) {
            if (!checkPermission(permissions[i])) {
                RermissionList.add(permissions[i]);
            }
        }
        return RermissionList;
    }
    public boolean  judgePermission(String permission){
        // The system reports true when the user refused but can still be shown a rationale and
        // asked again.
        if(ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, permission)){
            return true;
        }
        return false;
    }
    public void  onRequestMorePermissionsResult(String[] permissions,PermissionCheckCallBack callBack){
        List<String> permissionList=checkMorePermissions(permissions);
        // An empty denied list means every permission is granted, so onHasPermission is called.
        if(permissionList.size()!=0){
            boolean judge=false;
            for(int i=0;i<permissionList.size();i++) {
                // One denied permission without a rationale is enough to pick the don't-ask
                // branch. For example, CAMERA refused with a rationale and RECORD_AUDIO refused
                // without one gives onUserHasAlreadyRefuseAndDontAsk.
                if(!judgePermission(permissionList.get(i))){
                    judge=true;
                    break;
                }
            }
            if(judge){
                // Each branch receives the full input array, not only the denied entries.
                callBack.onUserHasAlreadyRefuseAndDontAsk(permissions);
            }else{
                callBack.onUserHasAlreadyRefuse(permissions);
            }
        }else{
            callBack.onHasPermission(permissions);
        }
    }

    /**
     * Exactly one of these methods is invoked per onRequestMorePermissionsResult call.
     */
    public static interface PermissionCheckCallBack {
        public void onHasPermission(String...permission);
        public void onUserHasAlreadyRefuse(String...permission);
        public void onUserHasAlreadyRefuseAndDontAsk(String...permission);
    }
}
