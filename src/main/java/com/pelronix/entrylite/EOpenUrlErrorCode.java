package com.pelronix.entrylite;

/**
 * OpenUrl's failures; negative, so they are never taken for a request id (ids start at 1).
 */
enum EOpenUrlErrorCode {
	NOT_IN_MAIN_THREAD(-1),
	ACTIVITY_NOT_SET(-2),
	EMBED_STARTUP_FAILED(-3),
	GAMELET_STARTUP_FAILED(-4);

	private final int value;

	EOpenUrlErrorCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
