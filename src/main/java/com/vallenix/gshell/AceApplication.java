/*
 * Loads two native libraries when the class is initialized. During attachBaseContext it then
 * passes the package name, files directory, native library directory, APK path and any split APK
 * paths to the native initialize method. Any exception in that step, including a nonzero result
 * from initialize, is caught and dropped, so startup continues regardless. The remaining native
 * methods are declared here but never called by this class.
 */
package com.vallenix.gshell;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class AceApplication extends Application {
    static final boolean IS_SELF_LOAD_DEX = false;
    static {
        // A static initializer runs before any instance exists, so the native methods are bound by
        // the time attachBaseContext calls initialize.
        System.loadLibrary("tersafe");
        System.loadLibrary("tprt");
    }
    public  static ArrayList<Object> memoryLoaders = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so native initialization completes before the
        // application's onCreate.
        attachBaseContextShell(base);
    }

    protected void attachBaseContextShell(Context base){
        try{
            ApplicationInfo ai = this.getApplicationInfo();
            String className = ai.packageName ;
            String odexPath = ai.nativeLibraryDir;
            String sourcePath = ai.sourceDir ;
            File filesDir = this.getFilesDir();

            String[] array = null;
            // splitSourceDirs is read by reflection only on API 21 and later; if the field is
            // absent or unreadable, array stays null and initialize receives null.
            if(Build.VERSION.SDK_INT >=21){
                // split apks only for 5.0+
                try{
                    Field splitSourceDirs = ai.getClass().getDeclaredField("splitSourceDirs");
                    splitSourceDirs.setAccessible(true);
                    array = (String[]) (String[])splitSourceDirs.get(ai);
                }catch(Exception ee){
                }
            }

            // The argument order matters: nativeLibraryDir goes in the libPath slot and sourceDir
            // in the cachePath slot.
            int rc = this.initialize(className, filesDir.getAbsolutePath(), odexPath, sourcePath,array);
            if(rc != 0) { throw new Exception("initialize failed."); }
        }catch(Exception e){
        }
    }

    /**
     * Initialization
     */
    public final native int initialize(String jniD, String filesPath, String libPath, String cachePath,String[] array);
    /**
     * handle cached load object.
     */
    public native static Object handleLoad(Object carrier, int action);
    public native static long handleLoadV22(byte[] buffer, int offset, int size);
    public native static Object handleLoad(byte[] buffer, int offset, int size);
    public native static void gp6ioctl(String data1);
    public native static void gp7ioctl(String data1);
    public native static int ioctl(int param1, String data1);
}
