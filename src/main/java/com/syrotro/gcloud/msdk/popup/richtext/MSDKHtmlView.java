/*
 * Shows HTML text in a TextView: setHTML parses the source into spans, loading images through one
 * MSDKImageGetter kept for the view's lifetime and handling tags through an MSDKTagHandler wrapped
 * in WrapperContentHandler. Every constructor calls initView, which installs
 * LocalLinkMovementMethod for link touches and creates the image getter before any setHTML call.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/************************************************************
 *
 * 功能描述 ：  文本内容Html解析
 *
 *************************************************************/
public class MSDKHtmlView extends TextView {

    private WrapperContentHandler wrapperContentHandler;

    private MSDKImageGetter imageGetter;

    public MSDKHtmlView(Context context) {
        super(context);
        initView();
    }

    public MSDKHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MSDKHtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        setMovementMethod(LocalLinkMovementMethod.getInstance());
        imageGetter = new MSDKImageGetter(this);
    }

    public void setHTML(String source) {
        scrollTo(0, 0); // 默认滚动到顶部
        // A new tag handler and wrapper are created on each call, while the image getter is reused
        // across calls.
        MSDKTagHandler tagHandler = new MSDKTagHandler(this);
        this.wrapperContentHandler = new WrapperContentHandler(tagHandler);
        Spanned spanned;
        // The fromHtml overload with a flags argument exists only from API 24; older versions use
        // the three-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(source, 63, imageGetter, wrapperContentHandler);
        } else {
            spanned = Html.fromHtml(source, imageGetter, wrapperContentHandler);
        }
        setText(spanned);
    }
}
