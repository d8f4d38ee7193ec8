/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.tencent.turing;

public abstract interface MarkerInterface {
}
