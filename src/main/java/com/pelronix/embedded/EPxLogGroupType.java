package com.pelronix.embedded;

/**
 * Log groups. The native side sends and receives the ordinal: Core 0, Script 1, Jni 2; Java is the
 * Java side's own group.
 */
public enum EPxLogGroupType {
	EPxLogGroupCore,
	EPxLogGroupScript,
	EPxLogGroupJni,
	EPxLogGroupJava
}
