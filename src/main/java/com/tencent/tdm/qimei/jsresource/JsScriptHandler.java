/*
 * Handles the fingerprint JavaScript resource: transform saves the script unchanged as
 * tun-cos-APP_ID.js in the source directory and returns it.
 */
package com.tencent.tdm.qimei.jsresource;

import com.tencent.tdm.qimei.storage.FileWriter;

public final class JsScriptHandler extends ResourceHandler {

    public JsScriptHandler(ResourceSource resourceSource) {
        super(resourceSource, "js_md_tm", "lc_fe_st_js");
    }

    @Override
    public final String transform(String script) {
        FileWriter.write(source.directory, script, "tun-cos-APP_ID.js");
        return script;
    }

}
