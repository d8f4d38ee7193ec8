/*
 * Saves the received script text as fingerprint-store.js, the file the stored HTML page
 * references, and returns it unchanged.
 */
package com.tencent.qimei.resource;

import com.tencent.qimei.io.FileUtil;

public final class JsScriptHandler extends ResourceHandler {

    public JsScriptHandler(ResourceOwner owner) {
        super(owner, "js_md_tm", "lc_fe_st_js");
    }

    @Override
    public String process(String data) {
        FileUtil.writeToFile(owner.context, data, "fingerprint-store.js");
        return data;
    }
}
