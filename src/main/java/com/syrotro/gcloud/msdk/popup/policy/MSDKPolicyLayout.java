package com.syrotro.gcloud.msdk.popup.policy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKHtmlView;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKRichTextLayout;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

/**
 * The privacy-policy popup: the policy as rich text, with reject and agree buttons.
 */
public class MSDKPolicyLayout implements IMSDKDialogLayout {
    private final View contentView;
    private final MSDKHtmlView htmlView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private OnPolicyCallback policyCallback;

    public MSDKPolicyLayout(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(ResUtils.getLayoutId(activity, "msdkpopup_dialog_policy_layout"), null);
        htmlView = (MSDKHtmlView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_html_view"));
        cancelButton = (TextView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_cancel"));
        confirmButton = (TextView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_confirm"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (policyCallback != null) {
                    policyCallback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (policyCallback != null) {
                    policyCallback.onConfirm();
                }
            }
        });
    }

    public void setPolicyCallback(OnPolicyCallback policyCallback) {
        this.policyCallback = policyCallback;
    }

    public void setHTML(String html) {
        htmlView.setHTML(html);
    }

    /** The config's native_style may name the buttons: {"confirm":"...","cancel":"..."}. */
    public void setButtonStyle(String nativeStyle) {
        MSDKRichTextLayout.applyButtonTexts(nativeStyle, confirmButton, cancelButton);
    }

    @Override
    public View getLayout() {
        return contentView;
    }
}
