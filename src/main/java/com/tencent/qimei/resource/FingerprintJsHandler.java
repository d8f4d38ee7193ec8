package com.tencent.qimei.resource;

import com.tencent.qimei.io.FileUtil;

/**
 * Handles the HTML resource. Its remote script reference is rewritten to the local file name so it
 * resolves next to the stored script.
 */
public final class FingerprintJsHandler extends ResourceHandler {

    public FingerprintJsHandler(ResourceOwner owner) {
        super(owner, "hm_md_tm", "lc_fe_st_hm");
    }

    @Override
    public String process(String data) {
        // Point the page at the locally stored script before saving it.
        String localUrl = data.replace("https://fingerprint-store.example/fp.js", "fingerprint-store.js");
        FileUtil.writeToFile(owner.context, localUrl, "fingerprint-store.html");
        return localUrl;
    }
}
