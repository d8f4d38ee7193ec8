package com.pelronix.embedded;

/**
 * How the native side loads the system fonts at StartUp; it receives the ordinal: All 0, Empty 1.
 */
public enum EPxSystemFontLoadType {
	EPxSystemFontLoadAll,
	EPxSystemFontLoadEmpty
}
