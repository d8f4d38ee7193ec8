/*
 * Compound view showing policy text with reject and confirm buttons. Construction inflates a
 * layout resource, looked up by name, into this view and wires both buttons to an optional
 * listener. setPolicyContentWithHtml renders HTML into the text view with tappable links.
 * onDestroy drops every reference, after which the setters do nothing and clicks are ignored.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPolicyLayout extends RelativeLayout {

    public interface OnClickListener {
        void onRejectBtnClick();

        void onConfirmBtnClick();
    }

    /**
     * The constructing context cast to Activity; construction throws ClassCastException for any
     * other context.
     */
    private Activity mContext;

    private OnClickListener mListener;

    private RelativeLayout mPolicyLayout;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;

    void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }

    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(final Context context) {
        mContext = (Activity) context;

        // 加载主Layout
        int mainLayoutIndex = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");
        // With a non-null root, inflate attaches the layout and returns that root, so this field
        // is this view itself.
        mPolicyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(mainLayoutIndex, this);

        // 获取Policy Textview
        int policyContentIndex = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_tv");
        mPolicyContentTV = (TextView) mPolicyLayout.findViewById(policyContentIndex);
        // LinkMovementMethod lets links inside the rendered HTML respond to taps.
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentTV.setClickable(false);

        // 获取Reject Button
        int rejectButtonIndex = MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn");
        mPolicyRejectBtn = (Button) mPolicyLayout.findViewById(rejectButtonIndex);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setOnClickListener or after onDestroy are ignored.
                if (mListener != null) {
                    MSDKPolicyLog.d("PolicyLayout - Reject Button Click");
                    mListener.onRejectBtnClick();
                }
            }
        });

        // 获取Confirm Button
        int confirmButtonIndex = MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn");
        mPolicyConfirmBtn = (Button) mPolicyLayout.findViewById(confirmButtonIndex);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    MSDKPolicyLog.d("PolicyLayout - Confirm Button Click");
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void setPolicyContent(CharSequence content) {
        if (mPolicyContentTV != null) {
            mPolicyContentTV.setText(content);
        }
    }

    public void setPolicyContentWithHtml(String htmlContent) {
        // On API 24 and later the flag form is used; older versions only have the single-argument
        // fromHtml.
        Spanned policyContent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT) :
                Html.fromHtml(htmlContent);

        setPolicyContent(policyContent);
    }


    /**
     * Since mPolicyLayout is this view, this shows or hides the whole component.
     */
    public void setLayoutVisibility(int visibility) {
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(visibility);
        }
    }

    /**
     * Drops references only; the views stay attached, but the setters become no-ops and button
     * clicks are ignored.
     */
    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

}
