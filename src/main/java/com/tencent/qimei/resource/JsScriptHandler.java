package com.tencent.qimei.resource;

import com.tencent.qimei.io.FileUtil;

/**
 * Stores the script unchanged under the file name that the rewritten HTML refers to.
 */
public final class JsScriptHandler extends ResourceHandler {
    public final ResourceOwner owner3;

    public JsScriptHandler(ResourceOwner owner3) {
        super(owner3, "js_md_tm", "lc_fe_st_js");
        this.owner3 = owner3;
    }

    @Override
    public String process(String data) {
        FileUtil.writeToFile(owner3.context, data, "fingerprint-store.js");
        return data;
    }
}
