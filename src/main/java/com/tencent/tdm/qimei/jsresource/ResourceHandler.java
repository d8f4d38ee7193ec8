/*
 * Base for stored web resources. It pairs a ResourceSource with a script name and a storage key.
 * Subclasses decide in transform how the content is saved and returned.
 */
package com.tencent.tdm.qimei.jsresource;

public abstract class ResourceHandler {

    public final ResourceSource source;
    public final String scriptName;
    public final String storageKey;

    public ResourceHandler(ResourceSource resourceSource, String scriptName, String storageKey) {
        super();
        this.storageKey = storageKey;
        source = resourceSource;
        this.scriptName = scriptName;
    }

    public abstract String transform(String script);
}
