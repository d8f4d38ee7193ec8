package com.tencent.tdm.qimei.jsresource;

import com.tencent.tdm.qimei.storage.FileWriter;

/**
 * Rewrites the downloaded page so it loads the local script file, then saves it as the HTML file
 * that the loaders open.
 */
public final class FingerprintScriptHandler extends ResourceHandler {

    public FingerprintScriptHandler(ResourceSource resourceSource) {
        super(resourceSource, "hm_md_tm", "lc_fe_st_hm");
    }

    @Override
    public final String transform(String script) {
        // Point the page at the locally stored script instead of the remote one
        String str = script.replace("https://cdn.example/fp.js", "tun-cos-APP_ID.js");

        FileWriter.write(source.directory, str, "tun-cos-APP_ID.html");
        return str;
    }
}
