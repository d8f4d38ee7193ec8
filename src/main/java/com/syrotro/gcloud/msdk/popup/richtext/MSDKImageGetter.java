package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.io.InputStream;

/**
 * Images of the rich text, from the app only: a drawable name, a file:///android_asset/ path or a
 * file path. Remote images are not fetched; Html shows its placeholder for them.
 */
public class MSDKImageGetter implements Html.ImageGetter {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final TextView textView;

    public MSDKImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        Context context = textView.getContext();
        Drawable drawable = null;
        try {
            if (source.startsWith(ASSET_PREFIX)) {
                InputStream in = context.getAssets().open(source.substring(ASSET_PREFIX.length()));
                try {
                    drawable = Drawable.createFromStream(in, source);
                } finally {
                    in.close();
                }
            } else if (source.startsWith("/") || source.startsWith("file://")) {
                drawable = Drawable.createFromPath(source.replaceFirst("^file://", ""));
            } else if (!source.contains(":")) {
                drawable = ResUtils.getDrawable(context, source);
            }
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKImageGetter, " + source + ": " + e);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
