package com.tencent.tdm.qimei.jsresource;

import android.content.Context;

import java.io.File;

/**
 * Where the resource handlers store the page and script: files/jsfile, which the loaders open.
 */
public final class ResourceSource {
    public final File directory;

    public ResourceSource(Context context) {
        this.directory = new File(context.getFilesDir(), "jsfile");
    }
}
