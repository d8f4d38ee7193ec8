/*
 * Second-stage permission dialog view that inflates its own layout into itself and exposes three
 * buttons: quit, settings and confirm. Each button logs its press and forwards it to the matching
 * method of a nested listener. Callers fill the text, plain or from HTML, and can hide any button
 * or disable confirm on its own. Every setter checks its view for null, so after onDestroy clears
 * the fields they become no-ops and no presses reach the old listener.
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
 * 二次确认权限弹窗
 */
public class MSDKPermissionLayoutSecond extends RelativeLayout {

    private RelativeLayout permissionLayout;
    private TextView permissionTextView;
    private Button permissionQuitBtn;
    private Button permissionSettingBtn;
    private Button permissionConfirmBtn;

    /**
     * Nested OnClickListener type; its declaration hides View.OnClickListener within this class,
     * so one object receives all three button callbacks.
     */
    private OnClickListener clickListener;

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");
        // With a non-null root, inflate attaches the children to this view and returns it, so
        // permissionLayout is this view and setLayoutVisibility shows or hides the whole dialog.
        permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        int contentTvId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv");
        permissionTextView = (TextView) findViewById(contentTvId);
        permissionTextView.setMovementMethod(LinkMovementMethod.getInstance()); // 用于文字中的链接点击
        // Set after the movement method so that this call decides the clickable flag, while
        // embedded links stay tappable.
        permissionTextView.setClickable(false);

        int quitId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
        // The view with this id must exist in the inflated layout; otherwise findViewById returns
        // null and the next line throws.
        permissionQuitBtn = (Button) permissionLayout.findViewById(quitId);
        permissionQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Quit Button Click");
                // The listener is read at click time, so one set after construction still receives
                // the press.
                if (clickListener != null) {
                    clickListener.onQuitBtnClick();
                }
            }
        });

        int settingId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
        permissionSettingBtn = (Button) permissionLayout.findViewById(settingId);
        permissionSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Setting Button Click");
                if (clickListener != null) {
                    clickListener.onSettingBtnClick();
                }
            }
        });

        int confirmId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
        permissionConfirmBtn = (Button) permissionLayout.findViewById(confirmId);
        permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Confirm Button Click");
                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
    }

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

    /**
     * Only toggles the enabled state: a disabled confirm button stays visible but delivers no
     * clicks, unlike setConfirmBtnVisible, which hides it.
     */
    public void enableConfirmButton(boolean enable) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setEnabled(enable);
        }
    }

    public void setPermissionContentWithHtml(String permissionContent) {
        // Compact mode with line breaks after headings, paragraphs and list items from Android N;
        // the legacy one-argument fromHtml before it.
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

    public void setQuitBtnVisible(int visibility) {
        if (permissionQuitBtn != null) {
            permissionQuitBtn.setVisibility(visibility);
        }
    }

    public void setSettingBtnVisible(int visibility) {
        if (permissionSettingBtn != null) {
            permissionSettingBtn.setVisibility(visibility);
        }
    }

    public void setConfirmBtnVisible(int visibility) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setVisibility(visibility);
        }
    }

    /**
     * Package-private overload taking the nested interface, not an override of
     * View.setOnClickListener.
     */
    void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Nulls the listener and every view field; only this object's references are dropped, and the
     * views themselves stay in the hierarchy.
     */
    public void onDestroy() {
        clickListener = null;
        permissionLayout = null;
        permissionTextView = null;
        permissionQuitBtn = null;
        permissionSettingBtn = null;
        permissionConfirmBtn = null;
    }

    public interface OnClickListener {
        void onQuitBtnClick();

        void onSettingBtnClick();

        void onConfirmBtnClick();
    }
}
