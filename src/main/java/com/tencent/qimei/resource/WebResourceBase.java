/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.tencent.qimei.resource;

public abstract class WebResourceBase {
}
