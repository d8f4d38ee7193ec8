package com.syrotro.gcloud.msdk.popup.richtext;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import org.json.JSONObject;

/**
 * An announcement shown as rich text, with cancel and confirm buttons and, where the player may
 * skip it, a close button.
 */
public class MSDKRichTextLayout implements IMSDKDialogLayout {
    private final View contentView;
    private final MSDKHtmlView htmlView;
    private final View closeButton;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private OnRichTextCallback richTextCallback;

    public MSDKRichTextLayout(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(ResUtils.getLayoutId(activity, "msdkpopup_dialog_richtext_layout"), null);
        htmlView = (MSDKHtmlView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_html_view"));
        closeButton = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_close"));
        cancelButton = (TextView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_cancel"));
        confirmButton = (TextView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_confirm"));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (richTextCallback == null) {
                    return;
                }
                if (view == closeButton) {
                    richTextCallback.onClose();
                } else if (view == cancelButton) {
                    richTextCallback.onNegative();
                } else {
                    richTextCallback.onPositive();
                }
            }
        };
        closeButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }

    public void setRichTextCallback(OnRichTextCallback richTextCallback) {
        this.richTextCallback = richTextCallback;
    }

    public void setHTML(String html) {
        htmlView.setHTML(html);
    }

    /** The close button shows only for a popup the player may skip. */
    public void setStyle(MSDKPopupConfig.WindowType windowType, String nativeStyle) {
        closeButton.setVisibility(windowType == MSDKPopupConfig.WindowType.CAN_SKIP ? View.VISIBLE : View.GONE);
        applyButtonTexts(nativeStyle, confirmButton, cancelButton);
    }

    /** A config's native_style may name the buttons: {"confirm":"...","cancel":"..."}. */
    public static void applyButtonTexts(String nativeStyle, TextView confirm, TextView cancel) {
        JSONObject style = null;
        try {
            style = TextUtils.isEmpty(nativeStyle) ? null : new JSONObject(nativeStyle);
        } catch (Exception e) {
            // not JSON: the layout's own texts stay
        }
        if (style != null && style.has("confirm")) {
            confirm.setText(style.optString("confirm"));
        }
        if (style != null && style.has("cancel")) {
            cancel.setText(style.optString("cancel"));
        }
    }

    @Override
    public View getLayout() {
        return contentView;
    }
}
