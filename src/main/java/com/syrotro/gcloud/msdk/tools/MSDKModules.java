/*
 * Creates objects from fully qualified class names by reflection and keeps them in a static map
 * keyed by that name, so later lookups can return the same object. A single instance, created
 * through a nested holder class, offers two paths: one calls the first declared constructor with
 * no arguments and always caches, the other calls a constructor taking one String and caches only
 * when asked. The getChannelInstance overloads wrap these paths and cast the result to a requested
 * type, giving null on any failure.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class MSDKModules
{
	/**
	 * Shared by both getModule overloads, so an object cached by either is returned by both.
	 */
	private static HashMap<String, Object> mModules = new HashMap<String, Object>();
	
	
	public static MSDKModules getInstance()  
    {  
		return Holder.instance;  
    } 
	
	
	private MSDKModules() {
	}
	
	@SuppressWarnings("unchecked")
	public <T> T  getChannelInstance(Class<?> getInstanceClass, String getInstanceObjectName, String autoIncreaseObjectId, boolean isWillCacheObject)
	{
		Object mClassInstance = null;
		T result = null;
		try
		{
			mClassInstance = getModule(getInstanceObjectName, autoIncreaseObjectId, isWillCacheObject);
			// A null module passes the cast and yields null; an object of another type throws and
			// is logged.
			result = (T) getInstanceClass.cast(mClassInstance);
		}
		catch(ClassCastException e)
		{
			MSDKLog.e("", "Get '" + getInstanceClass.getName() + "' instance failed : " + e.getMessage());
		}
	    
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T  getChannelInstance(Class<?> getInstanceClass, String getInstanceObjectName)
	{
		Object mClassInstance = null;
		T result = null;
		try
		{
			mClassInstance = getModule(getInstanceObjectName);
			result = (T) getInstanceClass.cast(mClassInstance);
		}
		catch(ClassCastException e)
		{
			MSDKLog.e("", "Get '" + getInstanceClass.getName() + "' instance failed : " + e.getMessage());
		}
	    
		return result;
	}
	
	/**
	 * 动态加载类，获取对象实例
	 * @param moduleName 动态加载类
	 * @return 类的实例
	 */
	public Object getModule(String moduleName)
	{
		MSDKLog.d("", "try to get module : " + moduleName);
		Object module = mModules.get(moduleName);
		if (null == module)
		{
			Constructor<?>[] constructors = null;
			try
			{
				Class<?> clazz = Class.forName(moduleName);
				constructors = clazz.getDeclaredConstructors();
				// getDeclaredConstructors has no defined order, and the no-argument newInstance
				// call fails if this constructor takes parameters; such failures land in the catch
				// below.
				if (constructors[0] != null)
				{
					constructors[0].setAccessible(true);
					module = constructors[0].newInstance();
				}
			}
			catch (Exception e)
			{
				MSDKLog.e("", "can't get instance of '" + moduleName + "' : " + e.getMessage());
				// Unwraps the exception thrown inside the constructor itself so its message is
				// logged too.
				if (e instanceof InvocationTargetException) {
					if (((InvocationTargetException) e).getTargetException() != null)
						MSDKLog.e("", "target exception : " + ((InvocationTargetException) e).getTargetException().getMessage());
				}
			}
			finally
			{
				if (constructors != null)
				{
					if (constructors[0] != null)
						constructors[0].setAccessible(false);
				}
				
				if (null != module)
				{
					mModules.put(moduleName, module);
				}
			}
		}
		return module;
	}
	
	public Object getModule(String moduleName, String autoIncreaseObjectId, boolean isWillCacheObject)
	{
		MSDKLog.d("", "try to get module : " + moduleName);
		// A cache hit ignores autoIncreaseObjectId, returning the object built with whatever id it
		// first got.
		Object module = mModules.get(moduleName);
		if (null == module)
		{
			Constructor<?> constructor = null;
			try
			{
				
				Class<?> clazz = Class.forName(moduleName);
				constructor = clazz.getDeclaredConstructor(new Class[]{String.class});
				if (constructor != null)
				{
					constructor.setAccessible(true);
					module = constructor.newInstance(autoIncreaseObjectId);
				}
			}
			catch (Exception e)
			{
				MSDKLog.e("", "can't get instance of '" + moduleName + "' : " + e.getMessage());
				if (e instanceof InvocationTargetException) {
					if (((InvocationTargetException) e).getTargetException() != null)
						MSDKLog.e("", "target exception : " + ((InvocationTargetException) e).getTargetException().getMessage());
				}
			}
			finally
			{
				if (constructor != null)
				{
					constructor.setAccessible(false);
				}
				// Uncached objects are still returned, so each such call builds a fresh instance.
				if (null != module && isWillCacheObject)
				{
					mModules.put(moduleName, module);
				}
			}
		}
		return module;
	}
	
	/**
	 * The JVM initializes this class on the first getInstance call, creating the instance exactly
	 * once.
	 */
	private static final class Holder{  
        static final MSDKModules instance = new MSDKModules();  
    }  
}
