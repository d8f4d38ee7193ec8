/*
 * Static URL that both web loaders load; an empty value makes them fill in the default local page.
 */
package com.tencent.tdm.qimei.jsresource;

public abstract class PageUrlHolder {
    public static String pageUrl;
}
