/*
 * Custom RelativeLayout that inflates a permission notice with an HTML-capable text view and one
 * confirm button, and relays the button press to a listener set by the owning code. Text,
 * visibility and the listener are set after construction. onDestroy drops every view reference and
 * the listener, after which the setters do nothing and presses are ignored.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 权限弹窗
 */
public class MSDKPermissionLayout extends RelativeLayout {

    private RelativeLayout permissionLayout;
    private TextView permissionTextView;
    private Button permissionConfirmBtn;

    /**
     * Typed as the nested OnClickListener interface, which hides View.OnClickListener inside this
     * class.
     */
    private OnClickListener clickListener;

    public MSDKPermissionLayout(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout");
        // Inflating with this view as root attaches the inflated children to it and returns this
        // view itself, so permissionLayout is the whole layout and setLayoutVisibility hides or
        // shows all of it.
        permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        int contentTvId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv");
        permissionTextView = (TextView) findViewById(contentTvId);
        permissionTextView.setMovementMethod(LinkMovementMethod.getInstance()); // 用于文字中的链接点击
        // Set after the movement method so that this call decides the view's clickable flag, while
        // links inside the text still respond to taps.
        permissionTextView.setClickable(false);

        int confirmId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
        permissionConfirmBtn = (Button) permissionLayout.findViewById(confirmId);
        permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayout - Confirm Button Click");
                // A press before a listener is set, or after onDestroy, is logged and otherwise
                // ignored.
                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
    }

    // 显示/隐藏 政策权限弹窗
    public void setLayoutVisibility(int visibility) {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(visibility);
        }
    }

    public void setPermissionContent(CharSequence permissionContent) {
        if (permissionTextView != null) {
            permissionTextView.setText(permissionContent);
        }
    }

    public void setPermissionContentWithHtml(String permissionContent) {
        // From Android N, compact mode with these separator flags puts a single line break after
        // headings, paragraphs and list items; older releases fall back to the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setPermissionContent(Html.fromHtml(permissionContent,
                    Html.FROM_HTML_MODE_COMPACT
                            | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                            | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                            | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST));
        } else {
            setPermissionContent(Html.fromHtml(permissionContent));
        }
    }

    public void setConfirmBtnVisible(int visibility) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setVisibility(visibility);
        }
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, because the parameter is the nested
     * interface; passing null stops confirm presses from being forwarded.
     */
    void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onDestroy() {
        clickListener = null;
        permissionLayout = null;
        permissionTextView = null;
        permissionConfirmBtn = null;
    }

    public interface OnClickListener {
        void onConfirmBtnClick();
    }
}
