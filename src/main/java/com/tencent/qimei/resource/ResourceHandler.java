/*
 * Base for resource handlers, each keeping its owner, a cache tag and a preferences key;
 * subclasses implement process on the given text.
 */
package com.tencent.qimei.resource;

public abstract class ResourceHandler {
    public final ResourceOwner owner;
    public final String cacheTag;
    public final String prefsKey;

    public ResourceHandler(ResourceOwner owner, String cacheTag, String prefsKey) {
        this.owner = owner;
        this.cacheTag = cacheTag;
        this.prefsKey = prefsKey;
    }

    public abstract String process(String data);
}
