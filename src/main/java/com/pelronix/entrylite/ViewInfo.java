package com.pelronix.entrylite;

/**
 * Position and size of a gamelet window on the activity, in pixels.
 */
class ViewInfo {
	public int x;
	public int y;
	public int width;
	public int height;

	public ViewInfo(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
