/*
 * Empty interface with no methods; implementing it only marks a type.
 */
package com.tencent.turing;

public abstract interface ListenerMarker
{
}
