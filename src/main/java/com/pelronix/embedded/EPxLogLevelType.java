package com.pelronix.embedded;

/**
 * Log levels. The native side sends and receives the ordinal: Log 0, Warn 1, Error 2, Debug 3.
 */
public enum EPxLogLevelType {
	EPxLogLevelLog,
	EPxLogLevelWarn,
	EPxLogLevelError,
	EPxLogLevelDebug
}
