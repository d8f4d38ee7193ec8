/*
 * Drives an embedded native engine on Android. StartUp records the calling thread and builds a
 * listener that serves asset loads and log output to native code. It creates a cache directory,
 * computes a DPI ratio and hands the font settings gathered before startup to
 * PxEmbedNative.Startup. On success it schedules a repeating main-looper tick that first drains
 * queued runnables and then advances a native frame. StartUp and ShutDown are counted, so only the
 * last ShutDown stops the tick and releases the canvas manager, the input system and the stored
 * contexts.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelronix.embedded.Native.IPxNativeEmbedListener;
import com.pelronix.embedded.Native.IPxNativeFileLoadListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PxEmbedMgr {
	/**
	 * This is a weak reference, so the manager does not keep the activity alive. It starts empty,
	 * so GetActivity returns null before StartUp.
	 */
	private static WeakReference<Activity> gActivity = new WeakReference<>(null);

	/**
	 * The application context is set by a successful StartUp and cleared by ShutDown. Asset loads
	 * and the clipboard helpers depend on it, so they need StartUp first.
	 */
	private static Context gContext = null;

	private static Handler gTickHandle = null;

	private static Runnable gRunnable = null;
	
	/**
	 * These font settings are read only by StartUp. For that reason the ability setters refuse
	 * changes once the engine is started, while the default family and size setters also push
	 * their value to native code when it is already running.
	 */
	private static boolean gBeSupportNativeFont = true;
	private static boolean gBeSupportSystemFont = false;
	private static EPxSystemFontLoadType gEmLoadSystemFontType = EPxSystemFontLoadType.EPxSystemFontLoadAll;
	private static boolean gBeLoadSystemInAsync = false;
	private static String gStrSystemFontDefaultFontFamily = "";
	private static int gIntSystemFontDefaultSize = 0;
	private static boolean gBeSystemFontSupportFallBackFont = true;
	private static String gStrLibName = "";
	
	// PPI/72;
	private static int gDpiRatio = 0;
	/**
	 * The cache path is set by StartUp and stays null before it.
	 */
	private static String gStrCachePath = null;
	
	/**
	 * This is created on demand by getMetaVM and destroyed by ShutDown before the native shutdown.
	 */
	private static PxVm gPxMetaVm = null;
	
	/**
	 * StartUp sets this to densityDpi / 72; it stays 1.0 until then.
	 */
	private static float gNumDpiRatio = 1.0f;

	/**
	 * This is the tick period in milliseconds. StartUp replaces any interval below 10 with 16.
	 */
	private static int gIntervalMS = 20;
	
	/**
	 * The handler on the main looper and the runnable it reposts exist only between a successful
	 * StartUp and a successful ShutDown.
	 */
	private static Handler gMainTickTimer = null;
	private static Runnable gMainRunnable = null;
	/**
	 * The listener is held in a static field so it stays reachable for as long as native code may
	 * call it.
	 */
	private static IPxNativeEmbedListener gIPxNativeEmbedListener = null;

	/**
	 * This holds the id of the thread that ran the first successful StartUp. IsSafeThread compares
	 * the current thread against it, and it is 0 before startup.
	 */
	private static long gMgrStartTid = 0;
	/**
	 * This counts nested StartUp calls. ShutDown decrements it and tears down only when it reaches
	 * zero.
	 */
	private static int gIntStartUpCount = 0;
	/**
	 * This value is passed to native Startup, so it takes effect only if set before StartUp.
	 */
	private static int gIntCoreLibVersionTag = 3;

	public static int GetCoreLibVersionTag(){
		return gIntCoreLibVersionTag;
	}

	public static void SetCoreLibVersionTag(int nCoreLibVersionTag){
		gIntCoreLibVersionTag = nCoreLibVersionTag;
	}
	/**
	 * The lock guards only the list reference and adds to it; the runnables themselves run outside
	 * the lock.
	 */
	private static Object gRunnablesLock = new Object();
	private static List<Runnable>gRunnables = new LinkedList<>();

	/**
	 * A queued runnable runs on a later main tick, in the order it was added. Nothing runs until
	 * StartUp has installed the tick or someone calls executeUiRunnables.
	 */
	public static void runOnUiThread(Runnable runnable){
		synchronized(gRunnablesLock){
			gRunnables.add(runnable);
		}
	}
	public static void executeUiRunnables(){
		// The pending list is taken under the lock and replaced, so a runnable that calls
		// runOnUiThread adds to the new list, which runs on the next tick.
		List<Runnable> runs;
		synchronized(gRunnablesLock) {
			runs = gRunnables;
			gRunnables = new LinkedList<>();
		}
		// Null entries are skipped, not treated as errors.
		ListIterator<Runnable> it = runs.listIterator();
		while (it.hasNext()) {
			Runnable run = it.next();
			if (run != null) {
				run.run();
			}
		}
	}

	/**
	 * Returns false and changes nothing once started, because the flag is read only during
	 * StartUp.
	 */
	public static boolean NativeFontAbility(boolean bSupport){
		if (IsStartUp()){
			PxLog.Error("native font must register before StartUp");
			return false;
		}
		gBeSupportNativeFont = bSupport;
		return true;
	}

	/**
	 * This goes straight to PxCanvasMgr with no startup check. StartUp later reads the value back
	 * through GetNativeFontDefaultFontFamily.
	 */
	public static void SetNativeFontDefaultFontFamily(String strFontFamily){
		PxCanvasMgr.Ptr().SetDefaultFontName(strFontFamily);
	}

	public static String GetNativeFontDefaultFontFamily(){
		return PxCanvasMgr.Ptr().DefaultFontName();
	}

	public static void SetNativeFontDefaultFontSize(int nFontSize){
		PxCanvasMgr.Ptr().SetDefaultFontSize(nFontSize);
	}

	public static int GetNativeFontDefaultFontSize(){
		return PxCanvasMgr.Ptr().DefaultFontSize();
	}

	public static boolean SystemFontAbility(boolean bSupport, EPxSystemFontLoadType emType, boolean bLoadAsync){
		return SystemFontAbility(bSupport, emType, bLoadAsync, gBeSystemFontSupportFallBackFont);
	}
	/**
	 * The three-argument overload forwards here with the current fallback flag, so calling it
	 * leaves that flag unchanged.
	 */
	public static boolean SystemFontAbility(boolean bSupport, EPxSystemFontLoadType emType, boolean bLoadAsync, boolean bSupportFallBackFont){
		if (IsStartUp()){
			PxLog.Error("system font must register before StartUp");
			return false;
		}

		gBeSupportSystemFont = bSupport;
		gEmLoadSystemFontType = emType;
		gBeLoadSystemInAsync = bLoadAsync;
		gBeSystemFontSupportFallBackFont = bSupportFallBackFont;
		return true;
	}

	/**
	 * The value is always stored. It is pushed to native code only when already started; otherwise
	 * StartUp passes it along.
	 */
	public static void SetSystemFontDefaultFontFamily(String strFontFamily){
		gStrSystemFontDefaultFontFamily = strFontFamily;
		if(PxEmbedMgr.IsStartUp()) {
			PxEmbedNative.nativeSetInnerDefaultFont(gStrSystemFontDefaultFontFamily);
		}
	}
	public static String GetSystemFontDefaultFontFamily(){ return gStrSystemFontDefaultFontFamily; }

	public static void SetSystemFontDefaultFontSize(int nFontSize){
		gIntSystemFontDefaultSize = nFontSize;
		if(PxEmbedMgr.IsStartUp()){
			PxEmbedNative.nativeSetInnerDefaultFontSize(gIntSystemFontDefaultSize);
		}
	}
	public static int GetSystemFontDefaultFontSize(){
		return gIntSystemFontDefaultSize;
	}

	public static void SetLibName(String strLibName){
		gStrLibName = strLibName;
	}
	public static String GetLibName(){
		return gStrLibName;
	}

	/**
	 * Delegates to the three-argument StartUp with an empty secret key.
	 */
	public static int StartUp(Activity activity, int nInterval){
		PxLog.Warn("This function has been deprecated. Use int StartUp(@NonNull Activity activity, int nInterval, String strSecretKey) instead.");
		return StartUp(activity, nInterval, "");
	}

	/**
	 * A repeat call while started only increases the count and returns 0. The new activity and
	 * interval are then ignored.
	 */
	public static synchronized int StartUp(Activity activity, int nInterval, String strSecretKey){
		if(IsStartUp()){
			++gIntStartUpCount;
			PxLog.Warn("PxEmbedMgr StartUp gIntStartUpCount:"+gIntStartUpCount);
			return 0;
		}
		// The thread is recorded before native startup, so every IsSafeThread check refers to this
		// thread.
		gMgrStartTid = Thread.currentThread().getId();

		gIPxNativeEmbedListener = new IPxNativeEmbedListener() {
			@Override
			public boolean StartLoadFile(int nRequestId, String strPath, int nLoadType, IPxNativeFileLoadListener listener) throws IOException {
				// Returning false tells native code the load was not handled here.
				if(gContext == null){
					return false;
				}
				boolean bRet = false;
				InputStream ins = null;
				try {

					if(strPath.startsWith("http")){ // old filter http handle not ok !!!!!!!
						return false;
					}
					if(strPath.length() > 2048){
						return false;
					}
					if(strPath.startsWith("asset://")){
						strPath = strPath.substring(8);
					}
					ins = gContext.getAssets().open(strPath);
					if ( ins != null){
						int nSize = ins.available();  // 取得数据流的长度
						// A zero-size stream leaves bRet false and the listener is not called.
						if(nSize > 0){
							// 创建字节数组
							byte[] buffer = new byte[nSize];
							ins.read(buffer);      // 读取数据流
							// The listener gets the whole buffer synchronously, before this method
							// returns true.
							listener.OnLoadedCall(nRequestId, strPath, nLoadType, buffer);
							bRet = true;
							ins.close();
							bRet = true;
						}
					}
				}catch(Exception e){
				}finally{
					if(ins != null){
						ins.close();
					}
				}
				// Returns true only when a nonempty asset was read and passed on. Any exception
				// during the open or the read is swallowed and gives false.
				return bRet;
			}

			@Override
			public boolean StopLoadFile(int nRequestId, String strFullPth, int nLoadType) throws IOException {
				return false;
			}

			@Override
			public boolean OnJniLog(EPxLogGroupType emGroup, EPxLogLevelType emLevel, String strMsg)  throws IOException
			{
				// Native log records are routed into PxLog, and its result is returned.
				return PxLog.OutPutLog(emGroup, emLevel, strMsg);
			}
		};
		// mkdir creates only the last directory level, so the "pelronix" folder is added under the
		// existing cache path.
		gStrCachePath = PxUtil.getCachePath(activity) + "/pelronix";
		File file = new File(gStrCachePath);
		if (!file.exists())
		{
			file.mkdir();
		}
		
		// The full display size in pixels is passed to native code as the view size.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int nViewW = dm.widthPixels;
		int nViewH = dm.heightPixels;

		// The division runs in float, so 420 dpi / 72 gives 5.83 and densities under 72 dpi give
		// a fraction rather than 0.
		gNumDpiRatio = dm.densityDpi / 72f;

		// The application context is stored rather than the activity, since it sits in a
		// long-lived static field.
		gContext = activity.getApplicationContext();
		gActivity = new WeakReference<Activity>(activity);

		// The enum is passed as its ordinal, so reordering the EPxSystemFontLoadType constants
		// changes the number native code receives.
		int nEmLoadSystemFontType = gEmLoadSystemFontType.ordinal();

		int nRet = PxEmbedNative.Startup(gContext, gIPxNativeEmbedListener, gStrCachePath, GetCoreLibVersionTag(), nViewW, nViewH,
				gBeSupportNativeFont, GetNativeFontDefaultFontFamily(), GetNativeFontDefaultFontSize(),
				gBeSupportSystemFont, nEmLoadSystemFontType, gBeLoadSystemInAsync,
				gStrSystemFontDefaultFontFamily, gIntSystemFontDefaultSize, gBeSystemFontSupportFallBackFont, gStrLibName,
				strSecretKey);
		// The count and the tick are set up only on success. A failing code leaves the engine not
		// started, with nothing scheduled.
		if(nRet == 0){

			gIntStartUpCount = 1;

			// trigger PxCanvasMgr Inited
			PxCanvasMgr.Ptr();

			// The tick always runs on the main looper, whichever thread called StartUp.
			gMainTickTimer = new Handler(Looper.getMainLooper());
			gMainRunnable = new Runnable() {
				@Override
				public void run() {
					executeUiRunnables();
					MainUIFrameTick();
				}
			};
			// For example, an interval of 5 becomes 16, while 10 is kept.
			if(nInterval < 10){
				nInterval = 16;
			}
			gIntervalMS = nInterval;
			// The first tick is posted at once; MainUIFrameTick then reposts the runnable after
			// each frame.
			gMainTickTimer.post(gMainRunnable);
			// When StartUp ran off the main thread, the main tick calls MainUIFrameTick. The host
			// must then call FrameTick from the StartUp thread.
			if (!PxEmbedNative.IsInMainThread()) {
				PxLog.Warn("PxEmbedMgr StartUp not in main UI thread, need custom to call FrameTick");
			}
		}else{
			PxLog.Warn("PxEmbedMgr StartUp error Code: "+nRet);
		}
		return nRet;
	}
	/**
	 * This acts only on the StartUp thread, and only when that thread is not the main thread,
	 * because a main-thread startup is already driven by the tick.
	 */
	public static void FrameTick(){
		if(IsSafeThread()){
			if(!PxEmbedNative.IsInMainThread() && PxEmbedMgr.IsStartUp()){
				PxEmbedNative.MainFrameTick();
			}
		}
	}
	public static boolean IsSafeThread(){
		return gMgrStartTid == Thread.currentThread().getId();
	}
	
	public static float GetDPIRatio(){
		return gNumDpiRatio;
	}

	/**
	 * Started state is asked from native code, not kept in a field here.
	 */
	public static boolean IsStartUp(){
		return PxEmbedNative.IsStartUp();
	}

	/**
	 * Returns an empty string when not started.
	 */
	public static String Version(){
		if(IsStartUp()){
			return PxEmbedNative.Version();
		}
		PxLog.Warn("PxEmbedMgr Get Version error not startup");
		return "";
	}
	
	public static void OnStarted(Activity activity)
	{
		if(!IsStartUp()){
			return;
		}
	}
	public static void OnResumed(Activity activity)
	{
		if(!IsStartUp()){
			return;
		}
	}
	public static void OnPaused(Activity activity)
	{
		if(!IsStartUp()){
			return;
		}
	}
	public static void OnStopped(Activity activity)
	{
		if(!IsStartUp()){
			return;
		}
	}

	public static String GetCachePath(){
		return gStrCachePath;
	}

	//-1 failed,0 ok, 1 canvas ok, 2 inner ok
	public static int AddFontByBuffer(String strName, byte[] bytes){
		if(!IsSafeThread()){
			PxLog.Error("PxEmbedMgr AddFontByBuffer must call same as StartUp thread");
			return -1;
		}
		int nRet = 0;
		// The font is added to the canvas manager and to native code independently, so a failure
		// in one does not stop the other.
		boolean bCanvasAdd = PxCanvasMgr.Ptr().AddFontByBuffer(strName, bytes);
		int nInnerRet = PxEmbedNative.AddInnerFontByBuffer(strName, bytes);

		boolean bInnerOk = nInnerRet == 0;
		// Both results together pick the code: both ok gives 0, canvas only gives 1, native only
		// gives 2, neither gives -2. A wrong thread returns -1 before anything is added.
		if(bCanvasAdd && bInnerOk){
			nRet = 0;
		}else if(bCanvasAdd){
			nRet = 1;
		}else{
			nRet = bInnerOk ? 2 : -2;
		}
		return nRet;
	}

	/**
	 * Uses the same result codes as AddFontByBuffer. bFileInApk is passed only to the native call.
	 */
	public static int AddFontByPath(String strName, String strPath, boolean bFileInApk){
		if(!IsSafeThread()){
			PxLog.Error("PxEmbedMgr AddFontByPath must call same as StartUp thread");
			return -1;
		}

		boolean bCanvasAdd = PxCanvasMgr.Ptr().AddFontByPath(strName, strPath);
		int nInnerRet = PxEmbedNative.AddInnerFontByPath(strName, strPath, bFileInApk);
		boolean bInnerOk = nInnerRet == 0;

		int nRet = 0;
		if(bCanvasAdd && bInnerOk){
			nRet = 0;
		}else if(bCanvasAdd){
			nRet = 1;
		}else{
			nRet = bInnerOk ? 2 : -2;
		}
		return nRet;
	}

	/**
	 * The checks run in order: not started returns -3, a remaining start count returns 1, and a
	 * wrong thread returns -2. Only after these does the teardown run.
	 */
	public static synchronized int ShutDown(){

		if(!IsStartUp()){
			PxLog.Warn("PxEmbedMgr ShutDown error not startup !!!!!!!!!!!!!!!!!!!!");
			return -3;
		}

		if(--gIntStartUpCount > 0){
			PxLog.Warn("PxEmbedMgr ShutDown gIntStartUpCount:"+gIntStartUpCount);
			return 1;
		}

		if(!IsSafeThread()){
			PxLog.Error("PxEmbedMgr ShutDown must call same as StartUp thread");
			return -2;
		}

		// The meta VM is destroyed while the native engine is still up.
		if(gPxMetaVm != null){
			gPxMetaVm.Destroy(-1);
		}
		int nRet = PxEmbedNative.Shutdown();
		// If native shutdown fails, nothing is released and the tick keeps running.
		if(nRet == 0){
			if(gMainTickTimer != null){
				gMainTickTimer.removeCallbacks(gMainRunnable);
				gMainRunnable = null;
				gMainTickTimer = null;
			}
			PxCanvasMgr.Destroy();
			PxInputSystem.UnInit();
			gIPxNativeEmbedListener = null;
			gActivity = new WeakReference<Activity>(null);
			gContext = null;
		}else{
			PxLog.Error("PxEmbedMgr ShutDown PxEmbedNative.Shutdown error ret:"+nRet);
		}
		return nRet;
	}
	
	public static Context GetMainContext(){
		return gContext;
	}

	public static Activity GetActivity(){
		return gActivity.get();
	}
	/**
	 * Replacing the activity also resets PxInputSystem.
	 */
	public static void SetActivity(Activity activity){
		gActivity = new WeakReference<Activity>(activity);
		PxInputSystem.UnInit();
	}

	public static void SetEnableKeyboardOverlay(boolean bCover)
	{
		// true selects the Cover keyboard type, and false selects NoCover.
		PxInputSystem.SetKeyboardType(bCover ? PxKeyboardType.Cover : PxKeyboardType.NoCover);
	}
	public static boolean BeEnableKeyboardOverlay()
	{
		return PxInputSystem.GetKeyboardType() == PxKeyboardType.Cover;
	}

	/**
	 * The elapsed time is subtracted from the period. With a 16 ms interval, a 5 ms frame repost
	 * in 11 ms, and a 30 ms frame repost in 0 ms. Rescheduling stops once the engine is no longer
	 * started or the timer is cleared.
	 */
	private static void MainUIFrameTick(){
		if(IsStartUp()) {
			long nStart = System.currentTimeMillis();
			if(IsSafeThread()){
				PxEmbedNative.MainFrameTick();
			}else{
				PxEmbedNative.MainUIFrameTick();
			}
			long nSpendTime = System.currentTimeMillis()-nStart;
			if(gMainTickTimer != null){
				gMainTickTimer.postDelayed(gMainRunnable, Math.max(0,gIntervalMS-nSpendTime));
			}
		}
	}

	/**
	 * The VM is created only once, so the listener is applied only on that first creation. If the
	 * entrance script does not answer "ok" to "ready" within the 5000 timeout, the VM is destroyed
	 * and null is returned, and a later call tries again.
	 */
	public static PxVm getMetaVM(IPxVmListener pPxVmListener){
		if(gPxMetaVm == null){
			gPxMetaVm = new PxVm();
			gPxMetaVm.SetPxVmListener(pPxVmListener);
			gPxMetaVm.Init(true, -1);
			gPxMetaVm.DoFile("asset://metaJs/applet_loader_entrance", -1);
			String strResult = gPxMetaVm.SendMessage("ready", gPxMetaVm.VmId(), 5000);
			if(!strResult.equals("ok")){
				gPxMetaVm.Destroy(-1);
				gPxMetaVm = null;
				PxLog.Error("PxEmbedMgr getMetaVM Create MetaVM failed " + strResult);
			}

		}
		return gPxMetaVm;
	}

	/**
	 * Returns null when the engine is not started or the meta VM could not be created.
	 */
	public static String HotUpdate(String strMsg, int nTimeout){
		String strRet = null;
		if(IsStartUp()) {
			PxVm pm = PxEmbedMgr.getMetaVM(null);
			if(pm != null){
				strRet = pm.SendMessage(strMsg, pm.VmId(), nTimeout);
			}
		}else{
			PxLog.Error("PxEmbedMgr HotUpdate not startup!!!");
		}
		return strRet;
	}

	/**
	 * Returns the text of the first clip item, or an empty string when there is no clip or it has
	 * no text.
	 */
	public static String GetClipboard(){
		ClipboardManager clipboard=(ClipboardManager)PxEmbedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0){
			CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
			if(text != null){
				return text.toString();
			}
		}
		return "";
	}
	public static void SetClipboard(String strContent){
		ClipboardManager clipboard=(ClipboardManager)PxEmbedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboard != null){
			// The clip is created with a null label and plain-text content.
			ClipData clipdata= ClipData.newPlainText(null, strContent);
			clipboard.setPrimaryClip(clipdata);
		}
	}

	public static void ThreadInit(){
		if(IsStartUp()) {
			PxEmbedNative.nativeThreadInit();
		}else{
			PxLog.Error("PxEmbedMgr ThreadInit not startup!!!");
		}
	}

	public static void ThreadUnInit(){
		if(IsStartUp()) {
			PxEmbedNative.nativeThreadUnInit();
		}else{
			PxLog.Error("PxEmbedMgr ThreadUnInit not startup!!!");
		}
	}

	/**
	 * This holds the single view made by the main-thread helpers; creating a new one removes the
	 * previous one.
	 */
	static PxView gPxEmbedView = null;

	/**
	 * The work is posted to the main looper, so returning from here does not mean the engine has
	 * started. The posted work uses the two-argument StartUp with an empty key.
	 */
	public static void MainThreadStartUp(Activity activity, int nInterval){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				PxEmbedMgr.ThreadInit();
				PxEmbedMgr.StartUp(activity, nInterval);
			}
		});
	}

	/**
	 * ShutDown runs before ThreadUnInit inside the posted runnable, so the native thread state is
	 * released only after the engine shutdown has been attempted.
	 */
	public static void MainThreadShutDown(){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				PxEmbedMgr.ShutDown();
				PxEmbedMgr.ThreadUnInit();
			}
		});
	}

	/**
	 * The posted work does nothing if the engine is not started when it runs. nX and nY become the
	 * left and top margins of an nW by nH view.
	 */
	public static void MainThreadCreatePxViewToMainUI(Activity activity,int nX, int nY, int nW, int nH, boolean bNativeView, boolean bCoreAsync, String strUrl){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				if(!PxEmbedMgr.IsStartUp()){
					return;
				}

				FrameLayout contentLayout = (FrameLayout)activity.findViewById(android.R.id.content);
				if(gPxEmbedView != null){
					contentLayout.removeView(gPxEmbedView);
					gPxEmbedView = null;
				}
				gPxEmbedView = new PxView(activity);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nW, nH);
				layoutParams.setMargins(nX,nY,0,0);
				gPxEmbedView.setLayoutParams(layoutParams);
				// The view is initialised, added to the content layout and only then given its
				// URL.
				gPxEmbedView.InitPxView(bNativeView, bCoreAsync);
				contentLayout.addView(gPxEmbedView);

				gPxEmbedView.LoadUrl(strUrl);
			}
		});
	}

	/**
	 * Removes the current view, if any, from the content layout on the main thread.
	 */
	public static void MainThreadDeletePxViewToMainUI(Activity activity){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(gPxEmbedView != null){
					FrameLayout contentLayout = (FrameLayout)activity.findViewById(android.R.id.content);
					contentLayout.removeView(gPxEmbedView);
					gPxEmbedView = null;
				}
			}
		});
	}
}
