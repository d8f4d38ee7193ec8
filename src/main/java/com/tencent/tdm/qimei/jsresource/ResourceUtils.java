/*
 * Abstract class with no members.
 */
package com.tencent.tdm.qimei.jsresource;

public abstract class ResourceUtils {
}
