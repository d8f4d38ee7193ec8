package com.pelronix.embedded;

public interface IPxLogListener {
	void LogOutPut(EPxLogGroupType eGroup, EPxLogLevelType eLevel, String strLog);
}
