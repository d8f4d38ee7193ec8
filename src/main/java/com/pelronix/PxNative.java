/*
 * Wraps the native library PxExtJava: a static initializer loads it when the class is first
 * initialised, and a failed load is logged rather than thrown. The pxPostMessage and
 * pxListenerInvoke wrappers pass their arguments unchanged to the matching native methods. The
 * class also holds a fixed version string and a lazily created shared instance.
 */
package com.pelronix;

import android.util.Log;

public class PxNative {

    private static String PxExt_Version = "0.2.0";

    private static String Tag = "Tag pelronix PxExtJava PxNative";

    private static PxNative instance;
    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static PxNative getInstance(){
        if(instance == null){
            instance = new PxNative();
        }
        return instance;
    }

    static {
        // This runs once, when the class is initialised, so the library is in place before any
        // native method here is called. A load failure only produces two log lines, and Version
        // still works afterwards.
        try {
            System.loadLibrary("PxExtJava");
        } catch (UnsatisfiedLinkError e) {
            Log.e(Tag, e.toString());
            Log.e(Tag, "PxExtJava library not loaded and required!");
        }
    }
    public static String Version()
    {
        return PxExt_Version;
    }
    public static int pxInvokeResultType(){
        return 0;
    }
    public static native  double nativeListenerResultNumber();
    public static native  String nativeListenerResultString();
    public static native  boolean nativeListenerResultBoolean();
    public static native  Object nativeListenerResultObject();

    /**
     * An exception from the native call is printed and logged but not rethrown, so the caller gets
     * no sign that the post failed.
     */
    public static void pxPostMessage(int nMsgType, int nMsgValue, String strMsg){
        try {
            nativePostMessage(nMsgType,nMsgValue,strMsg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "PxExtJava library call nativePostMessage exception");
        }
    }
    /**
     * The event data, the in and out arrays and nArgc are passed through unchanged. An Exception
     * is caught and logged as in pxPostMessage.
     */
    public static void pxListenerInvoke(String strEvent, String strSource, int nType, String strArgsType, Object[] aIn, Object[] aOut,int nArgc)
    {
        try {
            nativeListenerInvoke( strEvent,  strSource,  nType,  strArgsType,  aIn,  aOut, nArgc);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "PxExtJava library call pxListenerInvoke exception");
        }
    }
    public static native void nativePostMessage(int nMsgType, int nMsgValue, String strMsg);

    public static native  void nativeListenerInvoke(String strEvent, String strSource, int nType,String strArgsType, Object[] aIn, Object[] aOut,int nArgc);
}
