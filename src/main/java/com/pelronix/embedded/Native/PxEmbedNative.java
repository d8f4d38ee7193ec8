/*
 * Bridges a native library and Android Java code in both directions. Public methods forward calls
 * into native functions, and the CallJava* static methods are entry points that the native side
 * invokes to reach Java listeners. Views and script VMs created through native calls are tracked
 * in two id-keyed listener maps. Entries are added on successful creation and removed on a
 * successful destroy or by Shutdown. View callbacks run on the Android main thread, either inline
 * or posted through a main-looper Handler, while VM callbacks run on the calling thread. Startup
 * stores the embed listener that the file-loading and logging callbacks depend on.
 */
package com.pelronix.embedded.Native;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.pelronix.embedded.EPxKeyBoardType;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxInputSystem;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxBitmapGlyphInfo;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PxEmbedNative {
	/**
	 * Name passed to System.loadLibrary; the platform resolves it to the shared library for the
	 * device's ABI.
	 */
	static String libName = "PxEmbedded";

	static {
		// Runs once, when the class is first initialised. A load failure is logged and swallowed,
		// so the class still initialises, but any native method called afterwards throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary(libName);
		} catch (UnsatisfiedLinkError e) {
			PxLog.Error(e.toString());
			PxLog.Error(libName + "PxEmbedNative library not loaded and required!  ");
		}
	}

	/**
	 * Unit of work run on the main thread by CallInMainThread and CallInMainThreadDelay; an
	 * IOException it throws is printed there rather than passed back to whoever posted it.
	 */
	public interface PxMainCall {
		void CallInMainUI() throws IOException;
	}

	/**
	 * Set by Startup and cleared by ClearAll; the file-load and log callbacks read it and skip
	 * their work while it is null.
	 */
	private static IPxNativeEmbedListener gINativeEmbedListener = null;
	/**
	 * View id to a proxy pairing the view listener and draw listener; unlike the VM map, it is
	 * read and written without gLockForVm.
	 */
	private static Map<Integer, PxNativeViewProxy> gMapViewBind = new HashMap<>();
	/**
	 * VM id to VM listener; every access in this class holds gLockForVm, and the VM callbacks
	 * below read it from whichever thread calls them.
	 */
	private static Map<Integer, IPxVmListener> gMapVmBind = new HashMap<>();
	/**
	 * Guards only gMapVmBind; the lookup methods release it in finally, so an exception from the
	 * map cannot leave it held.
	 */
	private static Lock gLockForVm = new ReentrantLock();

	/**
	 * Highest id handed out so far by GetFreeId; ClearAll resets it to 0, so numbering restarts at
	 * 1.
	 */
	private static int gIntBaseId = 0;
	/**
	 * Ids given back through FreeId; they are handed out again before gIntBaseId is advanced.
	 */
	private static List<Integer> gListCacheId = new ArrayList<>();


	/**
	 * A duplicate id is logged and the existing proxy is kept, not replaced. Returns the map size
	 * after the attempt: registering id 3 into a map of two other views returns 3, and registering
	 * id 3 again still returns 3.
	 */
	private static int BindViewListener(int nViewId, PxNativeViewProxy iNativeViewListener){
		if(gMapViewBind.containsKey(nViewId)){
			PxLog.Error("BindViewListener error gMapViewBind.containsKey nViewId:"+nViewId);
		}else{
			gMapViewBind.put(nViewId,iNativeViewListener);
		}
		return gMapViewBind.size();
	}

	/**
	 * Same duplicate rule as BindViewListener, done under gLockForVm; the size is read before
	 * unlocking, so it reflects the state this put produced.
	 */
	private static int BindVmListener(int nVmId, IPxVmListener iVmListener){
		gLockForVm.lock();
		try{
			if(gMapVmBind.containsKey(nVmId)){
				PxLog.Error("BindVmListener error gMapVmBind.containsKey nVmId:"+nVmId);
			}else {
				gMapVmBind.put(nVmId, iVmListener);
			}
			int nSize = gMapVmBind.size();
			return nSize;
		}	finally {
			gLockForVm.unlock();
		}
	}

	/**
	 * Returns null for an id never registered or already removed by ViewDestroy; every view
	 * callback below checks for that.
	 */
	public static PxNativeViewProxy FindViewListenerById(int nViewId){
		return gMapViewBind.get(nViewId);
	}

	/**
	 * True only when an entry existed; removing an unknown id changes nothing and returns false.
	 */
	private static boolean RemoveViewListenerById(int nViewId){
		PxNativeViewProxy value = gMapViewBind.remove(nViewId);
		return value != null;
	}

	/**
	 * The answer holds only at the moment of the call, since another thread may remove the entry
	 * before a following FindVmListenerById.
	 */
	public static boolean ContainsVmListenerById(int nVmId){
		gLockForVm.lock();
		try{
			boolean result = gMapVmBind.containsKey(nVmId);
			return result;
		}finally {
			gLockForVm.unlock();

		}
	}

	/**
	 * Callers invoke the returned listener after this returns and the lock is released, so
	 * listener code never runs while gLockForVm is held.
	 */
	public static IPxVmListener FindVmListenerById(int nVmId){
		gLockForVm.lock();
		try {
			return gMapVmBind.get(nVmId);
		}	finally {
			gLockForVm.unlock();
		}

	}


	/**
	 * True only when a listener was bound to the id.
	 */
	private static boolean RemoveVmListenerById(int nVmId){
		gLockForVm.lock();
		try{
			IPxVmListener value = gMapVmBind.remove(nVmId);
			return value != null;
		}	finally {
			gLockForVm.unlock();
		}
	}

	/**
	 * A freed id is reused first, taken from index 0, so ids come back in the order they were
	 * freed; otherwise the counter is incremented. From a fresh state it returns 1 then 2; after
	 * FreeId(1) the next call returns 1 and the one after returns 3.
	 */
	private static int GetFreeId(){
		if(gListCacheId.size() > 0){
			// remove(int) removes by position here and the stored Integer is unboxed for the
			// return.
			return gListCacheId.remove(0);
		}
		gIntBaseId += 1;
		return gIntBaseId;
	}

	/**
	 * No duplicate check is made, so giving back the same value twice puts it in the list twice.
	 */
	private static void FreeId(int value){
		gListCacheId.add(new Integer(value));
	}

	/**
	 * Resets all Java-side bookkeeping and is reached only from Shutdown after native shutdown
	 * returns 0; only the VM map is cleared under the lock, matching how each map is accessed
	 * elsewhere.
	 */
	private static void ClearAll(){
		gMapViewBind.clear();
		gLockForVm.lock();
		gMapVmBind.clear();
		gLockForVm.unlock();
		gListCacheId.clear();
		gIntBaseId = 0;
		gINativeEmbedListener = null;
	}

	/************************************Native Embed and UI*****************************************/
	//Native是否在主线程
	public static boolean IsInMainThread(){
		// Compares Thread objects, not loopers, so it also answers correctly on threads that have
		// no Looper.
		return  Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	//切到主线程调用
	public static boolean CallInMainThread(final PxMainCall pxMainCall){
		// A new Handler on the main looper is created per call. Runnables posted to one looper run
		// in FIFO order, so posts from one thread keep their order.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(pxMainCall != null) {
					try {
						pxMainCall.CallInMainUI();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Returns true as soon as the runnable is queued; it says nothing about whether the work
		// later ran or succeeded.
		return true;
	}

	//切到主线程延时调用
	private static boolean CallInMainThreadDelay(final PxMainCall pxMainCall, int nTime){
		// Like CallInMainThread, but the runnable waits at least nTime milliseconds; the view
		// close and destroy callbacks pass 1.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pxMainCall != null) {
					try {
						pxMainCall.CallInMainUI();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		},nTime);
		return true;
	}

	public static void  CallJavaMgrExecuteUiRunnables() throws IOException {
		// Delegates straight to PxEmbedMgr with no thread check of its own.
		PxEmbedMgr.executeUiRunnables();
	}

	public static boolean CallJavaMgrStartLoadFile(final int nFileId,final String strPath,final int nFileType) throws IOException {
		// With no embed listener, nothing is started and false is returned. Otherwise the
		// listener's own result comes back. The completion object built here forwards the loaded
		// bytes, with the same id, path and type, to nativeFileLoaded whenever the listener
		// invokes it.
		if(gINativeEmbedListener != null){
			return gINativeEmbedListener.StartLoadFile(nFileId,strPath,nFileType,new IPxNativeFileLoadListener() {
				@Override
				public int OnLoadedCall(int nFileId, String strPath, int nFileType, byte[] Data) throws Exception {
					nativeFileLoaded(nFileId,strPath,nFileType,Data);
					// Always reports 0 once the bytes are forwarded; an exception from
					// nativeFileLoaded propagates to whoever invoked OnLoadedCall.
					return 0;
				}
			});
		}
		return false;
	}

	public static boolean CallJavaMgrStopLoadFile(final int nFileId,final String strPath,final int nFileType) throws IOException {
		// False when no embed listener is set, otherwise whatever the listener reports.
		if(gINativeEmbedListener != null){
			return gINativeEmbedListener.StopLoadFile(nFileId,strPath,nFileType);
		}
		return false;
	}

	public static boolean CallJavaMgrLog(final int nLogGroup,final int nLogLevel,final String strLog) throws Exception {
		// On the main thread the log goes out synchronously and the listener's result is returned.
		// From any other thread it is posted and true is returned immediately, so that result is
		// lost. On the main thread with no listener set, the method also returns true.
		if(IsInMainThread()){
			if(gINativeEmbedListener != null){
				// Codes 0, 1 and 2 select Core, Script and Jni; any other value keeps the Core
				// default, so nLogGroup 7 logs as Core.
				EPxLogGroupType logGroup = EPxLogGroupType.EPxLogGroupCore;
				switch (nLogGroup){
					case 0:
						logGroup = EPxLogGroupType.EPxLogGroupCore;
						break;
					case 1:
						logGroup = EPxLogGroupType.EPxLogGroupScript;
						break;
					case 2:
						logGroup = EPxLogGroupType.EPxLogGroupJni;
						break;
				}
				// Codes 0 to 3 select Log, Warn, Error and Debug; unmatched values keep Log, so 3
				// gives Debug and -1 gives Log.
				EPxLogLevelType nLevel = EPxLogLevelType.EPxLogLevelLog;
				switch (nLogLevel){
					case 0:
						nLevel = EPxLogLevelType.EPxLogLevelLog;
						break;
					case 1:
						nLevel = EPxLogLevelType.EPxLogLevelWarn;
						break;
					case 2:
						nLevel = EPxLogLevelType.EPxLogLevelError;
						break;
					case 3:
						nLevel = EPxLogLevelType.EPxLogLevelDebug;
						break;
				}
				return gINativeEmbedListener.OnJniLog(logGroup,nLevel,strLog);
			}
		}else
		{
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() throws IOException {
					// The listener is read again when the runnable runs, so a Shutdown between
					// posting and running drops the message.
					if(gINativeEmbedListener != null){
						EPxLogGroupType logGroup = EPxLogGroupType.EPxLogGroupCore;
						switch (nLogGroup){
							case 0:
								logGroup = EPxLogGroupType.EPxLogGroupCore;
								break;
							case 1:
								logGroup = EPxLogGroupType.EPxLogGroupScript;
								break;
							case 2:
								logGroup = EPxLogGroupType.EPxLogGroupJni;
								break;
						}
						EPxLogLevelType nLevel = EPxLogLevelType.EPxLogLevelLog;
						switch (nLogLevel){
							case 0:
								nLevel = EPxLogLevelType.EPxLogLevelLog;
								break;
							case 1:
								nLevel = EPxLogLevelType.EPxLogLevelWarn;
								break;
							case 2:
								nLevel = EPxLogLevelType.EPxLogLevelError;
								break;
							case 3:
								nLevel = EPxLogLevelType.EPxLogLevelDebug;
								break;
						}
						gINativeEmbedListener.OnJniLog(logGroup,nLevel,strLog);
					}
				}
			});
		}
		return true;
	}

	/***********************************1.PxView*****************************************************/
	private static boolean CheckViewData(byte[] drawData, int offset) {
		// Checks the fixed four-byte marker that opens each view packet; the caller has already
		// ensured at least 12 bytes remain, so these reads stay in bounds. The last byte is
		// compared against a cast value because Java bytes are signed and an unsigned int literal
		// would never match.
		if(drawData[offset] == 0x56 &&
				drawData[offset + 1] == 0x34 &&
				drawData[offset + 2] == 0x12 &&
				drawData[offset + 3] == (byte)0xFE){
			return true;
		}
		// Logged only at debug level; on a mismatch the caller stops parsing the rest of the
		// buffer.
		PxLog.Debug("CheckViewData data error:"+drawData[offset]+" "+drawData[offset + 1] +" "+drawData[offset + 2] +" "+drawData[offset + 3]);
		return false;
	}

	/**
	 * Walks concatenated packets, each a 12-byte header (marker, little-endian view id,
	 * little-endian payload length) followed by its payload. Each payload is handed to its view's
	 * draw listener as an offset into the shared array, with no copy. For example, validDataLen 40
	 * with one packet whose length field is 20 puts the payload at offset 12 and the next offset
	 * at 32; only 8 bytes then remain, so the loop ends.
	 */
	private static void ViewPaintDataInSafe(byte[] drawData,int validDataLen){
		int offset = 0;
		// validDataLen, not drawData.length, bounds the parse, so bytes past it are ignored.
		while(validDataLen - offset >= 12 && CheckViewData(drawData,offset)){
			int viewId = byte2int(drawData[offset + 4],drawData[offset + 5],drawData[offset + 6],drawData[offset + 7]);
			int viewDataLen = byte2int(drawData[offset + 8],drawData[offset + 9],drawData[offset + 10],drawData[offset + 11]);
			PxNativeViewProxy pxNativeView = FindViewListenerById(viewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null){
				// The listener gets the whole array plus offset and length, so it must read only
				// its own slice.
				pxNativeView.getDrawListener().UpdateDrawData(drawData,offset + 12,viewDataLen);
			}else{
				// A packet for an unknown view or one without a draw listener is skipped, not
				// treated as fatal; its length still advances the offset.
				PxLog.Error("ViewPaintDataInSafe error not find nViewId:"+viewId + " nViewDataLen:"+ viewDataLen);
			}
			// If a length field runs past validDataLen, the next check sees fewer than 12 bytes
			// remaining and the loop ends.
			offset += 12 + viewDataLen;
		}
	}

	public static void CallJavaMgrViewPaintData(final byte[] drawCmdData,final int nValidDataLen) throws Exception {
		// Off the main thread, the array reference is captured, not copied, so the posted runnable
		// parses whatever the array holds when it runs.
		if(IsInMainThread()){
			ViewPaintDataInSafe(drawCmdData,nValidDataLen);
		}else{
			PxLog.Debug("CallJavaMgrViewPaintData not in main thread");
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					ViewPaintDataInSafe(drawCmdData,nValidDataLen);
				}
			});
		}
	}

	public static void CallJavaViewOnExternalOpen(final int nViewId,final int nOpenIndex,final String strUrl,
												  final String strName,final String strFeatures,final boolean bReplace) throws Exception {
		// The proxy is looked up on the calling thread before any hop, so a posted runnable uses
		// this proxy even if the view leaves the map before it runs.
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);

		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					// When the listener reports the open, nOpenIndex, the opened id and the opened
					// state are passed back to native; bOpened is not forwarded.
					pxNativeView.getViewListener().OnExternalOpen(strUrl, strName, strFeatures, bReplace, new IPxExternOpenListener() {
						@Override
						public void OnOpened(int nOpenedId, int nOpenedState, boolean bOpened) {
							nativeViewExternOpened(nOpenIndex, nOpenedId, nOpenedState);
						}
					});
				}
			}else{
				PxLog.Error("CallJavaViewOnExternalOpen ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnExternalOpen not in main thread");
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnExternalOpen(strUrl, strName, strFeatures, bReplace, new IPxExternOpenListener() {
								@Override
								public void OnOpened(int nOpenedId, int nOpenedState, boolean bOpened) {
									nativeViewExternOpened(nOpenIndex, nOpenedId, nOpenedState);
								}
							});
						}
					}else{
						PxLog.Error("CallJavaViewOnExternalOpen ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	public static void CallJavaViewOnExternalClose(final int nViewId) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			// Even on the main thread the close is deferred by at least 1 ms, so OnExternalClose
			// runs in a later message rather than inside this call.
			CallInMainThreadDelay(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnExternalClose();
						}
					}else{
						PxLog.Error("CallJavaViewOnExternalClose ViewId:"+nViewId+" not found");
					}
				}
			},1);
		}else{
			PxLog.Debug("CallJavaViewOnExternalClose not in main thread");
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnExternalClose();
						}
					}else{
						PxLog.Error("CallJavaViewOnExternalClose ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	/**
	 * Uses the same routing as the other view notifications: inline on the main thread, posted
	 * otherwise, and a missing view logged on either path.
	 */
	public static void CallJavaViewOnLoadComplete(final int nViewId,final String strUrl,final int nErrorCode) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					pxNativeView.getViewListener().OnLoadComplete(strUrl, nErrorCode);
				}
			}else{
				PxLog.Error("CallJavaViewOnLoadComplete ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnLoadComplete not in main thread");

			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnLoadComplete(strUrl, nErrorCode);
						}
					}else{
						PxLog.Error("CallJavaViewOnLoadComplete ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	/**
	 * The listener takes the error code first and the message second, the reverse of this method's
	 * parameters.
	 */
	public static void CallJavaViewOnInternalError(final int nViewId,final String msg,final int error) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					pxNativeView.getViewListener().OnInternalError(error, msg);
				}
			}else{
				PxLog.Error("CallJavaViewOnInternalError ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnInternalError not in main thread");

			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnInternalError(error, msg);
						}
					}else{
						PxLog.Error("CallJavaViewOnInternalError ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	/**
	 * Same inline-or-posted routing; a view without a view listener drops the message silently,
	 * while an unknown view id is logged.
	 */
	public static void CallJavaViewOnMessage(final int nViewId,final String strMessage) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					pxNativeView.getViewListener().OnMessage(strMessage);
				}
			}else{
				PxLog.Error("CallJavaViewOnMessage ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnMessage not in main thread");

			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnMessage(strMessage);
						}
					}else{
						PxLog.Error("CallJavaViewOnMessage ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	public static void CallJavaViewOnDestroy(final int nViewId) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			// As with external close, destroy is always deferred on the main thread; the proxy
			// stays in the map, since only ViewDestroy removes it.
			CallInMainThreadDelay(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnViewDestroy();
						}
					}else{
						PxLog.Error("CallJavaViewOnDestroy ViewId:"+nViewId+" not found");
					}
				}
			},1);
		}else{
			PxLog.Debug("CallJavaViewOnDestroy not in main thread");

			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnViewDestroy();
						}
					}else{
						PxLog.Error("CallJavaViewOnDestroy ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	/**
	 * An answer is needed synchronously, so off the main thread nothing is invoked and false is
	 * returned; a missing view or view listener also yields false.
	 */
	public static boolean CallJavaViewOnConfirm(final int nViewId,final String strMessage) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					return pxNativeView.getViewListener().OnEventConfirm(strMessage);
				}
			}else{
				PxLog.Error("CallJavaViewOnConfirm ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnConfirm not in main thread");
		}
		return false;
	}

	/**
	 * Same rule as confirm: "" comes back off the main thread, for an unknown view, or when the
	 * view has no view listener.
	 */
	public static String CallJavaViewOnPrompt(final int nViewId,final String strMessage,final String strDefaultText) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					return pxNativeView.getViewListener().OnEventPrompt(strMessage,strDefaultText);
				}
			}else{
				PxLog.Error("CallJavaViewOnPrompt ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnPrompt not in main thread");
		}
		return "";
	}
	public static void CallJavaViewOnTransFromEvent(final int nViewId,final int nTransType, final int nXInfo,final int nYInfo) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					// nTransType is used as an EPxTransformType ordinal; a value outside the
					// enum's range throws ArrayIndexOutOfBoundsException.
					pxNativeView.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nXInfo, nYInfo);
				}
			}else{
				PxLog.Error("CallJavaViewOnTransFromEvent ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewOnTransFromEvent not in main thread");
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nXInfo, nYInfo);
						}
					}else{
						PxLog.Error("CallJavaViewOnTransFromEvent ViewId:"+nViewId+" not found");
					}
				}
			});

		}
	}
	/**
	 * The pass-through flag is forwarded unchanged using the usual inline-or-posted routing.
	 */
	public static void CallJavaViewSetWindowPass(final int nViewId,final boolean bPass) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					pxNativeView.getViewListener().OnSetWindowPass(bPass);
				}
			}else{
				PxLog.Error("CallJavaViewSetWindowPass ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewSetWindowPass not in main thread");
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnSetWindowPass(bPass);
						}
					}else{
						PxLog.Error("CallJavaViewSetWindowPass ViewId:"+nViewId+" not found");
					}
				}
			});

		}
	}
	/**
	 * nPriority is forwarded unchanged; no range check is made here.
	 */
	public static void CallJavaViewSetWindowPriority(final int nViewId,final int nPriority) throws Exception {
		final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
		if(IsInMainThread()){
			if(pxNativeView != null){
				if(pxNativeView.getViewListener() != null) {
					pxNativeView.getViewListener().OnSetWindowPriority(nPriority);
				}
			}else{
				PxLog.Error("CallJavaViewSetWindowPriority ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Debug("CallJavaViewSetWindowPriority not in main thread");

			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					if(pxNativeView != null){
						if(pxNativeView.getViewListener() != null) {
							pxNativeView.getViewListener().OnSetWindowPriority(nPriority);
						}
					}else{
						PxLog.Error("CallJavaViewSetWindowPriority ViewId:"+nViewId+" not found");
					}
				}
			});
		}
	}

	/**
	 * Only checks that the view is registered; the input system is then addressed by view id, with
	 * nKeyboardType taken as an EPxKeyBoardType ordinal. On the main thread the input system's
	 * result is returned; otherwise the request is posted and true is returned before it runs.
	 */
	public static boolean CallJavaViewOnActivateInput(final int nViewId,final int nKeyboardType,final String strDefaultText,final String pszHintText) {
		if(IsInMainThread()){
			boolean result = false;
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null) {
				result = PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nKeyboardType], strDefaultText, pszHintText);
			}else{
				PxLog.Error("CallJavaViewOnActivateInput ViewId:"+nViewId+" not found");
			}
			return result;
		}else{
			PxLog.Debug("CallJavaViewOnActivateInput not in main thread");

			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					// The view is checked again when the runnable runs, so a view destroyed in
					// between is logged rather than activated.
					PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
					if(pxNativeView != null) {
						PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nKeyboardType], strDefaultText, pszHintText);
					}else{
						PxLog.Error("CallJavaViewOnActivateInput ViewId:"+nViewId+" not found");
					}
				}
			});
		}
		return true;
	}

	/**
	 * Same return rule as activation: the real result on the main thread, true when the request is
	 * posted.
	 */
	public static boolean CallJavaViewOnDeactivateInput(final int nViewId) {
		if(IsInMainThread()){
			boolean result = false;
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null) {
				result = PxInputSystem.OnDeactivateInput(nViewId);
			}else{
				PxLog.Error("CallJavaViewOnDeactivateInput ViewId:"+nViewId+" not found");
			}
			return result;
		}else{
			PxLog.Debug("CallJavaViewOnDeactivateInput not in main thread");
			CallInMainThread(new PxMainCall() {
				@Override
				public void CallInMainUI() {
					PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
					if(pxNativeView != null) {
						PxInputSystem.OnDeactivateInput(nViewId);
					}else{
						PxLog.Error("CallJavaViewOnDeactivateInput ViewId:"+nViewId+" not found");
					}
				}
			});

		}
		return true;
	}

	/**
	 * The clipboard is read only on the main thread; elsewhere "" is returned without a log, and
	 * nViewId is not consulted on either path.
	 */
	public static String CallJavaViewGetClipboardText(final int nViewId) {
		if(IsInMainThread()){
			return PxEmbedMgr.GetClipboard();
		}else{
			return "";
		}
	}

	/**
	 * Off the main thread the text is dropped without a log.
	 */
	public static void CallJavaViewSetClipboardText(final int nViewId,final String strText){
		if(IsInMainThread()){
			PxEmbedMgr.SetClipboard(strText);
		}
	}

	/**
	 * nCapability is an EPxDrawCapabilitySupportType ordinal; off the main thread an error is
	 * logged and false returned.
	 */
	public static boolean CallJavaViewCheckSupportCapability(final int nCapability) throws Exception {

		if(IsInMainThread()){
			return PxCanvasMgr.Ptr().CheckSupport(EPxDrawCapabilitySupportType.values()[nCapability]);
		}else{
			PxLog.Error("CallJavaViewCheckSupportCapability must be call in main thread");
		}
		return false;
	}

	/**
	 * The resource calls from here on share one pattern: main thread only, a registered view with
	 * a draw listener required, and a neutral 0, 0.0f, false or "" otherwise. A failure here
	 * returns 0, which callers cannot tell apart from a listener that itself returns 0.
	 */
	public static int CallJavaViewResCreateImage(final  int nViewId,final String strSource) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				return pxNativeView.getDrawListener().CreateImage(strSource);
			}else{
				PxLog.Error("CallJavaViewResCreateImage ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResCreateImage must be call in main thread");
		}
		return 0;
	}

	/**
	 * nPixelFormat is an EPxPixelFormat ordinal; the raw bytes, target position and width go to
	 * the draw listener unchanged.
	 */
	public static boolean  CallJavaViewResUpdateImageByRawData(final int nViewId,final int nImageId,final int nX,final int nY,
															   final int nWidth,final int nPixelFormat,final byte[] pRawData) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				return pxNativeView.getDrawListener().UpdateImage(nImageId,nX,nY,nWidth, EPxPixelFormat.values()[nPixelFormat],pRawData);
			}else{
				PxLog.Error("CallJavaViewResUpdateImageByRawData ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResUpdateImageByRawData must be call in main thread");
		}
		return false;
	}

	public static int CallJavaViewResGetImageSize(final int nViewId,final int nImageId,final int nDimension) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// 0 selects the width and any other value the height, so 1 and 2 both return the
				// height.
				if(nDimension == 0) {
					return pxNativeView.getDrawListener().GetImageWidth(nImageId);
				}else{
					return pxNativeView.getDrawListener().GetImageHeight(nImageId);

				}
			}else{
				PxLog.Error("CallJavaViewResGetImageSize ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResGetImageSize must be call in main thread");
		}
		return 0;
	}

	/**
	 * Returns the draw listener's answer; false also covers a missing view or a wrong thread.
	 */
	public static boolean CallJavaViewResIsExternalImage(final int nViewId,final int nImageId) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				return pxNativeView.getDrawListener().IsImageExternal(nImageId);
			}else{
				PxLog.Error("CallJavaViewResIsExternalImage ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResIsExternalImage must be call in main thread");
		}
		return false;
	}

	/**
	 * Deletion is done by the draw listener; false when it could not be reached.
	 */
	public static boolean CallJavaViewResDeleteImage(final int nViewId,final int nImageId) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				return pxNativeView.getDrawListener().DeleteImage(nImageId);
			}else{
				PxLog.Error("CallJavaViewResDeleteImage ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResDeleteImage must be call in main thread");
		}
		return false;
	}

	public static int CallJavaViewResCreateFont(final int nViewId,final String strFontName,final int nSize,final int nWeight,final int nCharset,final int nFontStyle) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// nFontStyle is an EPxFontStyle ordinal; name, size, weight and charset pass
				// through unchanged.
				return pxNativeView.getDrawListener().CreateFont(strFontName,nSize,nWeight,nCharset,EPxFontStyle.values()[nFontStyle]);
			}else{
				PxLog.Error("CallJavaViewResCreateFont ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResCreateFont must be call in main thread");
		}
		return 0;
	}

	public static int CallJavaViewResGetFontInfo(final int nViewId,final int nFontId,final int nInfoType) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// nInfoType selects the EPxFontInfo entry by ordinal, and the listener's int value
				// is returned.
				return pxNativeView.getDrawListener().GetFontInfo(nFontId,EPxFontInfo.values()[nInfoType]);
			}else{
				PxLog.Error("CallJavaViewResGetFontInfo ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResGetFontInfo must be call in main thread");
		}
		return 0;
	}

	/**
	 * Completion is asynchronous: when the draw listener calls back, nativeFontRegister receives
	 * the request index, the view id and the success flag. A missing view or a wrong thread logs
	 * an error and calls nativeFontRegister not at all.
	 */
	public static void CallJavaViewResRegisterFont(final int nViewId,final int nRegFontIndex,final String strFontName,final String strFontPath,final String strFontFamily,final int nFontStyle) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				pxNativeView.getDrawListener().RegisterFont(strFontName,strFontPath,strFontFamily,EPxFontStyle.values()[nFontStyle], new IPxRegisterFontListener() {
					@Override
					public void OnRegisterCall(boolean bFlag) {
						nativeFontRegister(nRegFontIndex,nViewId,bFlag);
					}
				});
			}else{
				PxLog.Error("CallJavaViewResRegisterFont ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResRegisterFont must be call in main thread");
		}
	}

	public static float CallJavaViewResTextWidth(final int nViewId,final int nFontId,final String strText) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// Width is measured by the draw listener for the given font id; 0.0f on any
				// failure.
				return pxNativeView.getDrawListener().MeasureTextWidth(nFontId,strText);
			}else{
				PxLog.Error("CallJavaViewResTextWidth ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResTextWidth must be call in main thread");
		}
		return 0.0f;
	}

	public static int CallJavaViewResDefaultFontSize() throws Exception {
		if(IsInMainThread()){
			// The default-size, default-name and point-conversion queries ignore views and go
			// straight to the PxCanvasMgr instance, main thread only.
			return PxCanvasMgr.Ptr().DefaultFontSize();
		}else{
			PxLog.Error("CallJavaViewResDefaultFontSize must be call in main thread");
		}
		return 0;
	}

	public static String CallJavaViewResDefaultFontName() throws Exception {
		if(IsInMainThread()){
			return PxCanvasMgr.Ptr().DefaultFontName();
		}else{
			PxLog.Error("CallJavaViewResDefaultFontName must be call in main thread");
		}
		return "";
	}

	public static float CallJavaViewResPtToPix(final int nPt) throws Exception {
		if(IsInMainThread()){
			// Point-to-pixel conversion is done by PxCanvasMgr; 0.0f off the main thread.
			return PxCanvasMgr.Ptr().PtToPix(nPt);
		}else{
			PxLog.Error("CallJavaViewResPtToPix must be call in main thread");
		}
		return 0.0f;
	}

	public static boolean CallJavaViewResDeleteFont(final int nViewId,final int nFontId) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// False when the view, draw listener or main thread is missing, otherwise the
				// listener's result.
				return pxNativeView.getDrawListener().DeleteFont(nFontId);
			}else{
				PxLog.Error("CallJavaViewResDeleteFont ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResDeleteFont must be call in main thread");
		}
		return false;
	}

	public static int CallJavaViewResCreateSlot(final int nViewId,final String strName,final String strType) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// Slot creation returns 0 on failure, like the other resource creators.
				return pxNativeView.getDrawListener().CreateSlot(strName,strType);
			}else{
				PxLog.Error("CallJavaViewResCreateSlot ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResCreateSlot must be call in main thread");
		}
		return 0;
	}

	public static boolean CallJavaViewResDeleteSlot(final int nViewId,final int nSlotId) throws Exception {
		if(IsInMainThread()){
			PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
			if(pxNativeView != null && pxNativeView.getDrawListener() != null) {
				// The slot id is passed to the draw listener as given.
				return pxNativeView.getDrawListener().DeleteSlot(nSlotId);
			}else{
				PxLog.Error("CallJavaViewResDeleteSlot ViewId:"+nViewId+" not found");
			}
		}else{
			PxLog.Error("CallJavaViewResDeleteSlot must be call in main thread");
		}
		return false;
	}

	public static int CallJavaCreateBitmapFont(final String strName,final int nFontSize,final int nFontStyle,final int[] pFontInfo)  {
		// Unlike build and render, no thread check is made; -1 is returned when PxFontBitmapMgr
		// has no instance.
		if(PxFontBitmapMgr.Instance() != null){
			return PxFontBitmapMgr.Instance().CreateBitmapFont(strName,nFontSize,EPxFontStyle.values()[nFontStyle],pFontInfo);
		}else{
			PxLog.Error("CallJavaCreateBitmapFont error not init");
			return -1;
		}
	}

	public static int CallJavaBitmapFontBuildText(final int nFontId,final int dwChar, final int dwFlag, final int dwBuffSize,final int[] pBuff)  {

		// Returns -1 when called off the main thread, -3 when the bitmap font manager is absent,
		// and otherwise the manager's result. pBuff must hold at least six ints and receives
		// advance, left side bearing rate, top-left x and y, and bottom-right x and y, in that
		// order.
		if(IsInMainThread()){
			if(PxFontBitmapMgr.Instance() != null){
				PxBitmapGlyphInfo pxBitmapGlyphInfo = new PxBitmapGlyphInfo();
				int nResult = PxFontBitmapMgr.Instance().GetGlyphBitmapFontInfo(nFontId,dwChar,pxBitmapGlyphInfo,dwFlag,dwBuffSize);
				// The six values are copied whatever nResult says, so they hold whatever
				// GetGlyphBitmapFontInfo left in the info object.
				pBuff[0] = pxBitmapGlyphInfo.mIntAdvance;
				pBuff[1] = pxBitmapGlyphInfo.mIntLeftSideBearingRate;
				pBuff[2] = pxBitmapGlyphInfo.mIntLeftTopX;
				pBuff[3] = pxBitmapGlyphInfo.mIntLeftTopY;
				pBuff[4] = pxBitmapGlyphInfo.mIntRightBottomX;
				pBuff[5] = pxBitmapGlyphInfo.mIntRightBottomY;
				return nResult;
			}else{
				PxLog.Error("CallJavaCreateBitmapFont error not init");
				return -3;
			}
		}else{
			PxLog.Error("CallJavaBitmapFontBuildText must be call in main thread");
			return -1;
		}
	}

	/**
	 * Uses the same -1 and -3 codes as build; here pBuff and dwBuffSize go to the manager
	 * unchanged, and it writes the glyph data itself.
	 */
	public static int CallJavaBitmapFontRenderText(final int nFontId,final int dwChar, final int dwFlag, final int dwBuffSize,final int[] pBuff)  {
		if(IsInMainThread()) {
			if(PxFontBitmapMgr.Instance() != null){
				PxBitmapGlyphInfo pxBitmapGlyphInfo = new PxBitmapGlyphInfo();
				int nResult = PxFontBitmapMgr.Instance().RenderGlyphBitmapFontData(nFontId,dwChar,dwFlag,dwBuffSize,pBuff);
				return nResult;
			}else{
				PxLog.Error("CallJavaBitmapFontRenderText error not init");
				return -3;
			}
		}else{
			PxLog.Error("CallJavaBitmapFontRenderText must be call in main thread");
			return -1;
		}
	}

	public static boolean CallJavaDestroyBitmapFont(final int nFontId)  {
		// No thread check; false when the manager is absent.
		if(PxFontBitmapMgr.Instance() != null){
			return PxFontBitmapMgr.Instance().DestroyBitmapFont(nFontId);
		}else{
			PxLog.Error("CallJavaDestroyBitmapFont error not init");
			return false;
		}
	}

	public static boolean CallJavaAddNativeFontByPath(final String name,final String path)  {
		// The three native-font helpers here call PxCanvasMgr directly, with no thread check and
		// no view lookup.
		return PxCanvasMgr.Ptr().AddFontByPath(name,path);
	}

	public static boolean CallJavaFunAddNativeFontByData(final String name, byte[] pRawData)  {
		return PxCanvasMgr.Ptr().AddFontByBuffer(name,pRawData);
	}

	public static int CallJavaFunCheckNativeFontSupport(final String name, int dwChar, int dwFlag)  {
		return PxCanvasMgr.Ptr().CheckFontSupport(name,dwChar,dwFlag);
	}

	/*****************************2.Vm--Vm*****************************************************/
	public static int CallJavaVmOnExternalOpen(final int nVMId, final int nOpenIndex, final String strUrl,
											   final String strName,final String strFeatures,final boolean bReplace) throws Exception {
		// VM callbacks run on the calling thread, with no main-thread hop; the listener is fetched
		// under gLockForVm and called after the lock is released.
		IPxVmListener iVmListener = FindVmListenerById(nVMId);
		if(iVmListener != null){
			// The listener's return value is passed back, or 0 when none is bound; open results go
			// to nativeVmExternOpened, not the view variant.
			return iVmListener.OnExternalOpen(strUrl, strName, strFeatures, bReplace, new IPxExternOpenListener() {
				@Override
				public void OnOpened(int nOpenedId, int nOpenedState, boolean bOpened) {
					nativeVmExternOpened(nOpenIndex,nOpenedId,nOpenedState);
				}
			});
		}else{
			PxLog.Error("CallJavaVmOnExternalOpen nVMId:"+nVMId+" not found");
		}
		return 0;
	}

	public static void CallJavaVmOnExternalClose(final int nVMId) throws Exception {
		// Close is delivered synchronously and leaves the listener bound.
		IPxVmListener iVmListener = FindVmListenerById(nVMId);
		if(iVmListener != null){
			iVmListener.OnExternalClose();
		}else{
			PxLog.Error("CallJavaVmOnExternalClose nVMId:"+nVMId+" not found");
		}
	}

	public static void CallJavaVmOnLoadComplete(final int nVMId,final String strUrl,final int nErrorCode) throws Exception {
		IPxVmListener iVmListener = FindVmListenerById(nVMId);
		if(iVmListener != null){
			iVmListener.OnLoadComplete(strUrl,nErrorCode);
		}else{
			PxLog.Error("CallJavaVmOnLoadComplete nVMId:"+nVMId+" not found");
		}
	}

	public static void CallJavaVmOnInternalError(final int nVMId,final String msg,final int error) throws Exception {
		IPxVmListener iVmListener = FindVmListenerById(nVMId);
		if(iVmListener != null){
			// As with views, the listener takes the error code before the message.
			iVmListener.OnInternalError(error,msg);
		}else{
			PxLog.Error("CallJavaVmOnInternalError nVMId:"+nVMId+" not found");
		}
	}

	public static void CallJavaVmOnMessage(final int nVMId,final String strMessage) throws Exception {
		IPxVmListener iVmListener = FindVmListenerById(nVMId);
		if(iVmListener != null){
			iVmListener.OnMessage(strMessage);
		}else{
			PxLog.Error("CallJavaVmOnMessage nVMId:"+nVMId+" not found");
		}
	}

	public static void CallJavaVmOnDestroy(final int nVMId) throws Exception {
		// Presence check and fetch take the lock separately, so the null check covers a removal
		// between them; the listener stays bound, since only ScriptVMDestroy removes it.
		if(ContainsVmListenerById(nVMId)){
			final IPxVmListener iVmListener = FindVmListenerById(nVMId);
			if(iVmListener != null){
				iVmListener.OnDestroy();
			}
		}else{
			PxLog.Error("CallJavaVmOnDestroy nVMId:"+nVMId+" not found");
		}
	}

	/*****************************************************************************************/
	public static void EnableJniLog(final boolean bEnable){
		// The logging toggles forward straight to native and keep no Java-side state.
		nativeEnableJniLog(bEnable);
	}

	public static void EnableJniLogToJava(final boolean bEnable){
		nativeEnableJniLogToJava(bEnable);
	}

	public static void SwitchJniLogGroup(EPxLogGroupType type,final boolean bEnable){
		// Passed by ordinal; CallJavaMgrLog maps codes 0 to 2 back to Core, Script and Jni, so the
		// two match only if the enum declares them in that order.
		nativeSwitchJniLogGroup(type.ordinal(),bEnable);
	}

	public static void SwitchJniLogType(EPxLogLevelType level,final boolean bEnable){
		nativeSwitchJniLogType(level.ordinal(),bEnable);
	}

	/***********************************Native Embed and UI*****************************************/
	public static int Startup(Context context, IPxNativeEmbedListener iNEL, String nWritePath, int nDefaultViewWidth, int nDefaultViewHeight, int nViewDensity, boolean bFlagDebug,
							  String defaultCodePage, int nCacheSize, boolean bFlagEnableJIT, int nJITCacheSize, boolean bFlagEnableTrace, String logPath,int startListenerPort,boolean bFlagEnableAdb,
							  String uuid,String pathInJni){
		// The listener is stored before native startup and kept even if nativeStartup returns an
		// error, since only a successful Shutdown clears it.
		gINativeEmbedListener = iNEL;
		AssetManager assetManager = context.getAssets();
		// The AssetManager is taken from the context and passed with it; IsInMainThread reports
		// whether startup runs on the Android main thread.
		return nativeStartup(context, assetManager, nWritePath, nDefaultViewWidth, nDefaultViewHeight, nViewDensity,
							 IsInMainThread() ,bFlagDebug, defaultCodePage, nCacheSize, bFlagEnableJIT, nJITCacheSize, bFlagEnableTrace, logPath,startListenerPort,bFlagEnableAdb, uuid,pathInJni);
	}

	/**
	 * 检测native是否已经启动
	 */
	public static boolean IsStartUp(){
		// Answered entirely by native; no Java-side flag is kept.
		return nativeIsStartUp();
	}

	/**
	 * 获取版本号
	 */
	public static String Version() {
		return nativeVersion();
	}

	/**
	 * 主线程心跳
	 */
	public static void MainFrameTick(){
		// Frame ticks forward to native without touching the maps or checking the thread.
		nativeMainFrameTick();
	}

	/**
	 * UI线程心跳
	 */
	public static void MainUIFrameTick(){
		nativeMainUIFrameTick();
	}

	/**
	 * 设置内置默认字体
	 */
	public static int SetInnerDefaultFont(String szFamilyName){
		return nativeSetInnerDefaultFont(szFamilyName);
	}

	/**
	 * 获取内置默认字体
	 */
	public static String GetInnerDefaultFont(){
		String result = nativeInnerGetDefaultFont();
		// A null from native becomes "", so callers never receive null.
		if(result == null){
			result = "";
		}
		return result;
	}

	/**
	 * 设置内置默认字体的默认字体大小
	 */
	public static int SetInnerDefaultFontSize(int nSize){
		return nativeSetInnerDefaultFontSize(nSize);
	}

	/**
	 * 获取内置默认字体的默认字体大小
	 */
	public static int InnerGetDefaultFontSize(){
		return nativeInnerGetDefaultFontSize();
	}

	/**
	 * 通过二进制数据的方式为内置字体添加字体数据
	 */
	public static int AddInnerFontByBuffer(String szFamilyName, byte[] pRawData){
		return nativeAddInnerFontByBuffer(szFamilyName, pRawData);
	}

	/**
	 * 通过路径的方式为内置字体添加字体数据
	 */
	public static int AddInnerFontByPath(String szFamilyName, String szFontFilePath, boolean bCopy){
		// bCopy passes through unchanged; its effect is decided natively.
		return nativeAddInnerFontByPath(szFamilyName,szFontFilePath,bCopy);
	}

	/**
	 * 虚拟机进入前台
	 */
	public static void ForeGround() {
		// Foreground and background changes forward to native without touching Java-side state.
		nativeForeGround();
	}

	/**
	 * 虚拟机进入后台
	 */
	public static void BackGround() {
		nativeBackGround();
	}
	/**
	 * 关闭Native环境,Native将被释放
	 */
	public static int Shutdown(){
		// Java-side state is reset only when native shutdown returns 0; on any other result the
		// maps, id counter and embed listener are left as they were.
		int result = nativeShutdown();
		if(result == 0){
			ClearAll();
		}
		return result;
	}

	/**
	 * 创建Native中的View
	 * @return ViewId
	 **/
	public static int ViewCreate(IPxViewListener iViewListener,IPxViewDrawListener iViewDrawListener,
								 Surface surface, int nWidth, int nHeight, float nDensity, boolean bEnableNPOT) {
		// Only a positive id is registered, with a proxy pairing both listeners. A zero or
		// negative result is returned unchanged and nothing is bound, so callbacks for it find no
		// view.
		int nViewId = nativeViewCreate(surface, nWidth, nHeight, nDensity, bEnableNPOT);
		if(nViewId > 0){
			BindViewListener(nViewId,new PxNativeViewProxy(iViewListener,iViewDrawListener));
		}
		return nViewId;
	}
	/**
	 * View加载URL
	 */
	public static int ViewLoadUrl(int nViewId,String url) {
		// The load and input calls below forward straight to native, with no thread check and no
		// map access.
		return nativeViewLoadUrl(nViewId, url);
	}

	/**
	 * View加载数据
	 */
	public static int ViewLoadData(int nViewId,byte[] pData,String url) {
		return  nativeViewLoadData(nViewId, pData, url);
	}

	/**
	 * View鼠标事件
	 */
	public static boolean ViewMouseEvent(int nViewId,int nEvent, int x, int y, int nButton,int nAction,boolean bInEnd) {
		return nativeViewMouseEvent(nViewId,nEvent, x, y, nButton, nAction, bInEnd);
	}

	/**
	 * View 多点触摸触发
	 */
	public static boolean ViewTouchEvent(int nViewId,int nEvent, int nID, int x, int y ) {
		return nativeViewTouchEvent(nViewId,nEvent, nID, x, y);
	}

	/**
	 * View button事件
	 */
	public static int ViewKeyBoardInput(int nViewId, String text, boolean bInEnd, boolean bPressed,boolean b3) {
		return nativeViewKeyBoardInput(nViewId, text, bInEnd, bPressed,b3);
	}
	/**
	 * View 物理按键事件
	 */
	public static boolean ViewKeyEvent(int nViewId,int nEvent) {
		return nativeViewKeyEvent(nViewId,nEvent);
	}
	/**
	 * 更新View尺寸
	 */
	public static int ViewUpdateSize(int nViewId, int l, int t) {
		// l and t are forwarded as given, and the native int result is returned.
		return nativeViewUpdateSize(nViewId,l, t);
	}

	public static void ViewUpdateScreenSize(int nViewId, int l, int t){
		nativeViewUpdateScreenSize(nViewId,l,t);
	}

	/**
	 * View Resume
	 */
	public static void ViewResume(int nViewId){
		nativeViewResume(nViewId);
	}

	/**
	 * View Pause
	 */
	public static void ViewPause(int nViewId){
		nativeViewPause(nViewId);
	}
	/**
	 * Send returns a string from native; Post returns an int.
	 */
	public static String ViewSendMessage(int nViewId, String messageId, int wParam){
		return nativeViewSendMessage(nViewId, messageId,wParam);
	}

	public static int ViewPostMessage(int nViewId, String messageId, int wParam){
		return nativeViewPostMessage(nViewId, messageId,wParam);
	}
	public static int ViewClose(int nViewId){
		return nativeViewClose(nViewId);
	}
	public static int ViewDestroy(int nViewId){
		// The proxy is removed only when native returns 0; OnViewDestroy reaches the view listener
		// separately, through CallJavaViewOnDestroy.
		int result = nativeViewDestroy(nViewId);
		if(result == 0){
			RemoveViewListenerById(nViewId);
		}
		return result;
	}


	public static int ScriptVMCreate(IPxVmListener iVmListener, boolean isMainVm, Boolean isAutoRun, int nCodeType) {
		// As with views, a positive id binds the listener, under the lock, and a duplicate keeps
		// the first listener. isAutoRun is auto-unboxed, so passing null throws
		// NullPointerException.
		int result = nativeVMCreate(isMainVm, isAutoRun, nCodeType);
		if(result > 0){
			BindVmListener(result,iVmListener);
		}
		return result;
	}
	public static int ScriptVMDoFile(int nVMId, String szFileName, int nType) {
		return nativeVMDoFile(nVMId,  szFileName, nType);
	}
	public static int ScriptVMDoBuffer(int nVMId, byte[] apps, String szName, boolean isCompress, int nViewId) {
		return nativeVMDoBuffer(nVMId,  apps,  szName,  isCompress,  nViewId);
	}
	public static int ScriptVMFrameTick(int nVMId){
		return nativeVMFrameTick(nVMId);
	}
	public static int ScriptVMPostMessage(int nVMId, String messageId, int wParam){
		return nativeVMPostMessage(nVMId,messageId,wParam);
	}
	public static int ScriptVMPostMessageSafeThread(int nVMId, String messageId, int wParam){
		// Tells native whether the caller runs on the main looper; a thread without a looper gets
		// null from myLooper and counts as not main.
		return nativeVMPostMessageSafeThread(nVMId,messageId,wParam,Looper.myLooper() == Looper.getMainLooper());
	}
	public static String ScriptVMSendMessage(int nVMId, String messageId, int wParam, int lParam){
		return nativeVMSendMessage(nVMId,messageId,wParam,lParam);
	}
	public static String ScriptVMSendMessageSafeThread(int nVMId, String messageId, int wParam, int lParam){
		// Same main-looper test as the posting variant, for the synchronous send.
		return nativeVMSendMessageSafeThread(nVMId,messageId,wParam,lParam,Looper.myLooper() == Looper.getMainLooper());
	}

	public static boolean ScriptVMAttachCurrentThread(final int nVMId){
		return nativeVMAttachCurrentThread(nVMId);
	}

	public static boolean ScriptVMDetachCurrentThread(int nVMId){
		boolean bMainThread = false;
		Looper myLooper = Looper.myLooper();
		if(myLooper != null) {
			Looper mainLoop = Looper.getMainLooper();
			if (mainLoop == myLooper) {
				bMainThread = true;
			}else{
				bMainThread = false;
			}
		}
		return nativeVMDetachCurrentThread(nVMId);
	}

	public static int ScriptVMFrameClose(int nVMId, int nClose){
		// Close leaves the VM listener bound; only ScriptVMDestroy unbinds it.
		return nativeVMClose(nVMId,nClose);
	}

	public static int ScriptVMDestroy(int nVMId, int nClose){
		// The listener is unbound only when native returns 0.
		int result = nativeVMDestroy(nVMId,nClose);
		if(result == 0){
			RemoveVmListenerById(nVMId);
		}
		return result;
	}

	/***********************************3.class**************************************************/
	// Little-endian: a is the lowest byte
	public static int byte2int(byte a,byte b,byte c,byte d){
		// Each byte is masked with 0xff before shifting to drop sign extension. For example, a =
		// 0x01, b = 0x02, c = d = 0 gives 0x0201 = 513, and a = (byte)0xFF with the others 0 gives
		// 255, not -1.
		return (d & 0xff) << 24 | (c & 0xff) << 16 | (b & 0xff) << 8 | (a & 0xff);
	}
	/***********************************4.jni**************************************************/
   /**
    * This function is called when application file loaded by java.
    *
    * @param nFileId    file identify.
    * @param strPath    examp /assets/msobjs/Person.mclx
    * @param nFileType 0:other, 1:main file, 2:more file
    * @param pData     the file raw data buffer.
    */
	public static native void nativeFileLoaded(int nFileId, String strPath, int nFileType, byte[] pData);
   /**
    *	 this function is called when java register font complete.
    *
    * @param nRegFontIndex  the register font info index.
    * @param nViewId  the view identify.
    * @param bFlag true: register font success,false: register font fail.
    */
	public static native void nativeFontRegister(int nRegFontIndex, int nViewId, boolean bFlag);

	public static native void nativeEnableJniLog(boolean bFlag);

	public static native void nativeEnableJniLogToJava(boolean bFalg);

	public static native void nativeSwitchJniLogGroup(int nGroup,boolean bEnable);

	public static native void nativeSwitchJniLogType(int nType,boolean bFlag);
	/****************************************5.native***************************************************/
	/**
	 * startup native environment设置代码环境，native启动后才能加载代码环境，对象和方法。
	 *
	 * @param context            android context
	 * @param assetManager       Java 端调用AssetManager
	 * @param nWritePath         写入路径，路径由java端指定
	 * @param nDefaultViewWidth  默认的宽度如果没有指定就使用这个宽度
	 * @param nDefaultViewHeight 默认的高度
	 * @param isMainThread       是否在主线程执行
	 * @param bFlagDebug         是否是调试模式，调试模式会连接到调试端。
	 * @param defaultCodePage    从java端返回的默认的CodePage
	 * @param nCacheSize         页面缓存大小
	 * @param bFlagEnableJIT     是否启用JIT
	 * @param nJITCacheSize      JIT缓存大小
	 * @param bFlagEnableTrace   是否开启Trace功能
	 * @param logPath            日志路径
	 * @param startListenerPort  启动监听端口
	 * @param bFlagEnableAdb     是否启用Adb
	 * @param uuid               软件机器码
	 * @param pathInJni          Jni路径，路径由java指定
	 */
	public static native int nativeStartup(Context context, AssetManager assetManager, String nWritePath,
										   int nDefaultViewWidth, int nDefaultViewHeight, int nViewDensity, boolean isMainThread,
										   boolean bFlagDebug, String defaultCodePage, int nCacheSize,
										   boolean bFlagEnableJIT, int nJITCacheSize, boolean bFlagEnableTrace, String logPath,
										   int startListenerPort, boolean bFlagEnableAdb, String uuid, String pathInJni);

	/**
	 * 设置内置默认字体
	 */
	public static native int nativeSetInnerDefaultFont(String szFamilyName);

	/**
	 * 获取内置默认字体
	 */
	public static native String nativeInnerGetDefaultFont();

	/**
	 * 设置内置默认字体的默认字体大小
	 */
	public static native int nativeSetInnerDefaultFontSize(int nSize);

	/**
	 * 获取内置默认字体的默认字体大小
	 */
	public static native int nativeInnerGetDefaultFontSize();

	/**
	 * 通过二进制数据的方式为内置字体添加字体数据
	 */
	public static native int nativeAddInnerFontByBuffer(String szFamilyName, byte[] pRawData);

	/**
	 * 通过路径的方式为内置字体添加字体数据
	 */
	public static native int nativeAddInnerFontByPath(String szFamilyName, String szFontFilePath, boolean bCopy);


	public static native void nativeForeGround();
	public static native void nativeBackGround();

	public static native boolean nativeIsStartUp();

	public static native String nativeVersion( );

	public static native void nativeMainFrameTick();
	public static native void nativeMainUIFrameTick();

	public static native int nativeShutdown();

	/**
	 * Takes the surface as Object; ViewCreate passes its Surface straight through.
	 */
	public static native int nativeViewCreate(Object surface, int nWidth, int nHeight, float nDensity, boolean bEnableNPOT);

	public static native int nativeViewLoadUrl(int nViewId, String url );

	public static native int nativeViewLoadData(int nViewId, byte[] data, String url);

	public static native boolean nativeViewMouseEvent(int nViewId, int nEvent, int x, int y, int nButton,int nAction,boolean bInEnd);

	public static native boolean nativeViewTouchEvent(int nViewId,int nEvent, int nID, int x, int y );

	public static native int nativeViewKeyBoardInput(int nViewId, String text, boolean bInEnd, boolean bPressed,boolean b3);

	public static native boolean nativeViewKeyEvent(int nViewId, int nEvent);

	public static native int nativeViewUpdateSize(int nViewId, int l, int t);

	public static native void nativeViewUpdateScreenSize(int nViewId, int l, int t);

	public static native void nativeViewResume(int nViewId);
	public static native void nativeViewPause(int nViewId);

	public static native String nativeViewSendMessage(int nViewId, String messageId, int wParam);
	public static native int nativeViewPostMessage(int nViewId, String messageId, int wParam);

	public static native int nativeViewClose(int nViewId);
	public static native int nativeViewDestroy(int nViewId);

	/**
	 * Called from the view external-open completion with the request index, the opened id and the
	 * opened state, in that order.
	 */
	public static native void nativeViewExternOpened(int nOpenId, int nNewOpenId, int nViewId);



	/**
	 * Its positive return value is the id ScriptVMCreate binds the listener to.
	 */
	public static native int nativeVMCreate(boolean isAutoRun, boolean isPortrait, int nCodeType);
	public static native int nativeVMDoFile(int nVMId, String szFileName, int nType);
	public static native int nativeVMDoBuffer(int nVMId, byte[] apps, String szName, boolean isMain, int nViewId);
	public static native int nativeVMFrameTick(int nVMId);
	public static native int nativeVMPostMessage(int nVMId, String messageId, int wParam);
	public static native int nativeVMPostMessageSafeThread(int nVMId, String messageId, int wParam, boolean isMainThread);
	public static native String nativeVMSendMessage(int nVMId, String messageId, int wParam, int lParam);
	public static native String nativeVMSendMessageSafeThread(int nVMId, String messageId, int wParam, int lParam, boolean isMainThread);
	public static native boolean nativeVMAttachCurrentThread(int nVMId);
	public static native boolean nativeVMDetachCurrentThread(int nVMId);
	public static native int nativeVMClose(int nVMId, int nClose);
	public static native int nativeVMDestroy(int nVMId, int nClose);

	public static native void nativeThreadInit();
	public static native void nativeThreadUnInit();

	/**
	 * VM counterpart, called from the completion created in CallJavaVmOnExternalOpen.
	 */
	public static native void nativeVmExternOpened(int nOpenId, int nNewOpenId, int nViewId);


}
