package com.pelronix.entrylite;

/**
 * Answer to an OpenUrl request: the request id it returned and the response's args as JSON.
 * Public, because the caller (MSDK) loads it by name and builds a proxy for it.
 */
public interface IPxEntryLiteListener {
	void OnResult(int requestId, String message);
}
