package com.pelronix.embedded.Native;

import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;

import java.io.IOException;

/**
 * The Java side of the native embed environment: file loads and JNI logs; set by Startup.
 */
public interface IPxNativeEmbedListener {
	boolean StartLoadFile(int nFileId, String strPath, int nFileType, IPxNativeFileLoadListener listener) throws IOException;

	boolean StopLoadFile(int nFileId, String strPath, int nFileType) throws IOException;

	boolean OnJniLog(EPxLogGroupType eGroup, EPxLogLevelType eLevel, String strLog) throws IOException;
}
