/*
 * Tracks pending file uploads and hands each result to its registered callback. Add records an
 * entry and starts one background thread if none runs; that thread polls a native method for JSON
 * results, parses each, and removes the matching entry before calling its callback. The pending
 * set and running flag are locked on the class object.
 */
package com.minomex.tdm.bridge;

import com.minomex.tdm.ITDataMasterCallback;
import com.minomex.tdm.system.TDMLog;

import java.util.HashSet;

import org.json.JSONObject;

public class COSFileUploadObserver {

	private static COSFileUploadObserver mInstance;
	private Thread mThread = null;
	private volatile boolean mIsRunning = false;
	/**
	 * COSFileData does not override equals or hashCode, so registering the same srcID, event and
	 * file twice keeps two separate entries.
	 */
	private HashSet<COSFileData> mObserverSet = new HashSet<>();

	private COSFileUploadObserver(){

	}

	public static COSFileUploadObserver getInstance(){
		if (mInstance == null){
			synchronized (COSFileUploadObserver.class){
				if (mInstance == null){
					mInstance = new COSFileUploadObserver();
				}
			}
		}
		return mInstance;
	}

	// Param: srcID, eventName, fileName, callback.
	public void Add(int srcID, String eventName, String fileName, ITDataMasterCallback callback){
		synchronized (COSFileUploadObserver.class){
			// Adding is refused only once the set already holds more than 1000 entries.
			if (mObserverSet.size() > 1000){
				TDMLog.Error("TDM", "file list more than 1000 times");
				return;
			}
		}

		COSFileData cosFileData = new COSFileData(srcID, eventName, fileName, callback);
		synchronized (COSFileUploadObserver.class){
			mObserverSet.add(cosFileData);
		}

		if (!mIsRunning){
			synchronized (COSFileUploadObserver.class){
				// Rechecked under the lock so concurrent callers start one thread; DoRun clears
				// the flag on exit, letting a later Add start another.
				if (!mIsRunning){
					mIsRunning = true;
					mThread = new Thread(){
						@Override
						public void run() {
							DoRun();
						}
					};
					mThread.setName("TDM_File_Observer");
					mThread.start();
				}
			}
		}
	}

	// Polls native upload results until no files are pending and 60 empty polls have passed.
	private void DoRun(){
		int emptyCount = 60;
		int notifyCount = 0;
		// After the set empties the loop still needs emptyCount to reach zero: 60 empty polls at
		// one second each keep the thread alive about a minute.
		while (mObserverSet.size() > 0 || emptyCount > 0){
			String uploadJson = TDMGetUploadFileByCOSResult();
			try {
				if (uploadJson != null && !uploadJson.isEmpty()){
					NotifyUploadJsonResult(uploadJson);
					notifyCount++;

					emptyCount = 60;

					// Pauses one second after every 1000 consecutive results so a long burst does
					// not poll without rest.
					if (notifyCount % 1000 == 0){
						Thread.sleep(1000);
					}

				} else {
					emptyCount--;
					notifyCount = 0;

					Thread.sleep(1000);
				}
			} catch (Exception ex){
				TDMLog.Error("TDM", "dorun error -> " + ex.getMessage());
			}
		}

		synchronized (COSFileUploadObserver.class){
			mIsRunning = false;
		}
	}

	private int NotifyUploadJsonResult(String json){
		try {
			// Malformed text or a missing key throws, which is logged and gives -1.
			JSONObject jsonObject = new JSONObject(json);
			int srcID = jsonObject.getInt("tdm_srcID");
			int result = jsonObject.getInt("tdm_result");
			String eventName = jsonObject.getString("tdm_eventName");
			String fileName = jsonObject.getString("tdm_fileName");

			return NotifyUploadResult(srcID, eventName, fileName, result);
		} catch (Exception ex){
			TDMLog.Error("TDM", "read json error, " + ex.getMessage());
		}

		return -1;
	}

	public int NotifyUploadResult(int srcID, String eventName, String fileName, int result){
		try {

			if (srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty()){
				TDMLog.Warning("TDM", "callback param is empty");
				return -1;
			}

			COSFileData cosFileData = PopCOSFileData(srcID, eventName, fileName);
			if (cosFileData == null){
				return -1;
			}

			// A matched entry is removed even when it has no callback, and the method still
			// returns 0.
			if (cosFileData.HasCallBack()){
				cosFileData.mCallback.OnFileNotify(srcID, eventName, fileName, result);
			}

			return 0;
		} catch (Exception ex){
			TDMLog.Error("TDM", "callback error");
		}

		return -1;
	}

	private COSFileData PopCOSFileData(int srcID, String eventName, String fileName){
		synchronized (COSFileUploadObserver.class){
			for (COSFileData cosFileData : mObserverSet){
				// Returning right after remove means the iterator is never advanced past the
				// change.
				if (cosFileData.Equals(srcID, eventName, fileName)){
					mObserverSet.remove(cosFileData);
					return cosFileData;
				}
			}
		}

		return null;
	}

	private class COSFileData {
		public int mSrcID = -1;
		public String mEventName;
		public String mFileName;
		public ITDataMasterCallback mCallback = null;

		COSFileData(int srcID, String eventName, String fileName, ITDataMasterCallback callback){
			// Invalid parameters leave mSrcID at -1 and the names null; Equals never matches such
			// an entry because the srcID comparison fails before the names are read.
			if (srcID > 0 && eventName != null && !eventName.isEmpty() && fileName != null && !fileName.isEmpty()){
				mSrcID = srcID;
				mEventName = eventName;
				mFileName = fileName;
				mCallback = callback;
				return;
			}
			TDMLog.Error("TDM", "fail, param is empty");
		}

		public boolean Equals(int srcID, String eventName, String fileName){
			if (srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty()){
				return false;
			}

			return (this.mSrcID == srcID &&
					this.mEventName.equals(eventName) &&
					this.mFileName.equals(fileName));
		}

		public boolean HasCallBack(){
			return mCallback != null && mCallback instanceof ITDataMasterCallback;
		}
	}

	private native String TDMGetUploadFileByCOSResult();
}
