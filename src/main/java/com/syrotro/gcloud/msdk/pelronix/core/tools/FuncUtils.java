/*
 * Runs a caller-built list of reflective method calls in order, either on the current activity's
 * UI thread or on a new thread. Each call is static, with its class named by string, or made on an
 * instance that is either held directly or referred to by nickname. A call with a
 * returnObjNickName stores its result in a map shared by the later calls of the same run, which
 * lets one call's result become another's target or argument. The map is fresh for each run, so a
 * handle can only name a result produced earlier in the same list.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncUtils{
    private enum FunctionType{
        _static,
        _object,
    }
    private enum ObjectType{
        object,
        handle,
    }
    /**
     * Holds one call; the constructor used fixes functionType, and invoke branches on it.
     */
    public static abstract class MSDKFunction{
        private MSDKBaseObject msdkObject;
        private String methodName;
        private ArrayList<MSDKBaseObject> argArray;
        private FunctionType functionType;
        private Class clazz;
        private String returnObjNickName;
        public MSDKFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            this.msdkObject = msdkObject;
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType = FunctionType._object;
            this.returnObjNickName = returnObjNickName;
        }
        public MSDKFunction(String className, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            // An empty className or an unknown class leaves clazz null, so invoke later returns
            // without doing anything.
            if(!TextUtils.isEmpty(className)){
                try {
                    clazz = getClassByName(className);
                } catch (ClassNotFoundException e) {
                    MSDKLog.e("","MSDKFunction with error: "+e.getMessage());
                }
            }
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType = FunctionType._static;
            this.returnObjNickName = returnObjNickName;
        }
        /**
         * A missing target, or a handle argument not yet in map, ends the call silently with no
         * entry written, so later calls using its nickname are skipped too.
         */
        public void invoke(HashMap<String, MSDKRealObject> map){
            Object obj = null;

            try {
                if(functionType == FunctionType._static){
                    if(clazz==null) return;
                }else{
                    if(msdkObject == null){
                        return;
                    }
                    if(msdkObject.objectType == ObjectType.handle){
                        MSDKRealObject handleObject = map.get(((MSDKHandleObject)msdkObject).nickName);
                        obj = handleObject == null ? null : handleObject.object;
                    }else{
                        obj = ((MSDKRealObject)msdkObject).object;
                    }
                    if(obj==null) return;
                    // For instance calls the lookup class is the target's runtime class,
                    // reassigned on every invoke.
                    clazz = obj.getClass();
                }
                // Parameter types come from the declared className strings, not from the argument
                // values, and getMethod matches them exactly among public methods. A primitive
                // parameter must therefore be described as "int" and so on, not
                // "java.lang.Integer".
                Class[] parameterTypes = new Class[argArray.size()];
                Object[] args = new Object[argArray.size()];
                int i = 0;
                for(MSDKBaseObject baseObject:argArray){
                    Class paramClass;
                    Object paramObj;
                    if(baseObject.objectType == ObjectType.handle){
                        // A handle with no earlier entry gives a null realObject, which makes
                        // this call a no-op like a missing target.
                        MSDKRealObject realObject = map.get(((MSDKHandleObject)baseObject).nickName);
                        if(realObject == null) return;
                        paramClass = getClassByName(realObject.className);
                        paramObj = realObject.object;
                    }else{
                        paramClass = getClassByName(((MSDKRealObject)baseObject).className);
                        paramObj = ((MSDKRealObject)baseObject).object;
                    }
                    parameterTypes[i] = paramClass;
                    args[i] = paramObj;
                    i++;
                }
                Method method = clazz.getMethod(methodName, parameterTypes);
                Object retObj = method.invoke(obj, args);
                if(!TextUtils.isEmpty(returnObjNickName)){
                    // The stored className is the method's declared return type, e.g. "int" for a
                    // method returning int, which getClassByName maps back to int.class when the
                    // handle later serves as an argument. A null result is stored as well, and an
                    // entry already under the same nickname is replaced.
                    MSDKRealObject msdkRealObject = new MSDKRealObject(method.getReturnType().getName(), retObj);
                    map.put(returnObjNickName, msdkRealObject);
                }
            } catch (ClassNotFoundException e) {
                MSDKLog.e("","invoke with error: "+e.getMessage());
            }catch (NoSuchMethodException e){
                MSDKLog.e("","invoke with error: "+e.getMessage());
            }catch (IllegalAccessException e){
                MSDKLog.e("","invoke with error: "+e.getMessage());
            }catch (InvocationTargetException e){
                MSDKLog.e("","invoke with error: "+e.getMessage());
            }
        }
    }

    public static class MSDKStaticFunction extends MSDKFunction{
        public MSDKStaticFunction(String className, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName) {
            super(className, methodName, argArray, returnObjNickName);
        }
    }
    public static class MSDKObjectFunction extends MSDKFunction{
        public MSDKObjectFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName) {
            super(msdkObject, methodName, argArray, returnObjNickName);
        }
    }
    /**
     * The eight primitive names map to their primitive classes; anything else goes to
     * Class.forName and so needs a fully qualified binary name such as java.lang.String.
     */
    private static Class getClassByName(String name) throws ClassNotFoundException {
        Class retClazz = null;
        switch (name){
            case "boolean":
                retClazz = boolean.class;
                break;
            case "int":
                retClazz = int.class;
                break;
            case "double":
                retClazz = double.class;
                break;
            case "float":
                retClazz = float.class;
                break;
            case "char":
                retClazz = char.class;
                break;
            case "byte":
                retClazz = byte.class;
                break;
            case "short": retClazz = short.class;
                break;
            case "long":
                retClazz = long.class;
                break;
            default:retClazz = Class.forName(name);
        }
        return retClazz;
    }
    public static class MSDKRealObject extends MSDKBaseObject {
        public String className;
        public Object object;
        public MSDKRealObject(String className, Object object){
            super(ObjectType.object);
            this.className = className;
            this.object = object;
        }
    }
    public static class MSDKHandleObject extends MSDKBaseObject {
        public String nickName;
        public MSDKHandleObject(String nickName){
            super(ObjectType.handle);
            this.nickName = nickName;
        }
    }
    /**
     * objectType tells invoke whether to cast an entry to MSDKRealObject or MSDKHandleObject.
     */
    private static abstract class MSDKBaseObject{
        private ObjectType objectType;
        public MSDKBaseObject(ObjectType objectType){
            this.objectType = objectType;
        }
    }

    /**
     * Returns before the functions run, unless already on the UI thread, where
     * Activity.runOnUiThread executes the action immediately.
     */
    public static void runOnUiThread(final ArrayList<MSDKFunction> functions){
        Activity activity = MSDKPlatform.getActivityCur();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,MSDKRealObject> map = new HashMap<>();
                for(MSDKFunction function:functions){
                    function.invoke(map);
                }
            }
        });
    }
    /**
     * Each call starts a separate thread with its own map, so two lists run this way share no
     * results and have no ordering between them.
     */
    public static void runOnNewThread(final ArrayList<MSDKFunction> functions){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,MSDKRealObject> map = new HashMap<>();
                for(MSDKFunction function:functions){
                    function.invoke(map);
                }
            }
        }).start();
    }
}
