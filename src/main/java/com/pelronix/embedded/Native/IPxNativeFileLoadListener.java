package com.pelronix.embedded.Native;

public interface IPxNativeFileLoadListener {
	int OnLoadedCall(int nFileId, String strPath, int nFileType, byte[] data) throws Exception;
}
