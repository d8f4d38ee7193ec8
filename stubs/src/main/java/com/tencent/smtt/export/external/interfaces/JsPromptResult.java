// Stand-in for the X5 prompt result (com.tencent.smtt.export.external.interfaces, outside code): answers the system web view's prompt.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult {
    private final android.webkit.JsPromptResult system;

    public JsPromptResult(android.webkit.JsPromptResult system) {
        this.system = system;
    }

    public void confirm() {
        system.confirm();
    }

    public void confirm(String value) {
        system.confirm(value);
    }
}
