package com.pelronix.embedded;

/**
 * Transform event of a native view; the native side sends the ordinal: Move 0 (x, y is the new
 * position), Resize 1 (x, y is the new width and height).
 */
public enum EPxTransformType {
	EPxTransformTypeMove,
	EPxTransformTypeResize
}
