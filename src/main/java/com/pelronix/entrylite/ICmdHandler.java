package com.pelronix.entrylite;

/**
 * Handles one command message (the whole JSON) that CmdDispatcher routes to it.
 */
interface ICmdHandler {
	void Process(String message);
}
