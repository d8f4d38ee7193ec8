/*
 * Shows a full-screen, non-cancelable dialog whose content is the view of a shared
 * IMSDKDialogLayout, through one lazily created static fragment. A caller takes getInstance, may
 * pass a provider to loadLayout, then calls show; onCreateView inflates a RelativeLayout
 * container, attaches the provider's view and configures the dialog window. The fragment forwards
 * onResume, onPause and (from dismiss) onDestroy to the provider. The isShowed flag and the
 * background settings are saved and restored when the fragment is recreated. dismiss clears the
 * singleton but keeps the static provider, so the next getInstance builds a new fragment that
 * reattaches the same provider.
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKWindowUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.ScreenUtils;

public class MSDKDialogFragment extends DialogFragment {
    private static final String MSDK_DIALOG_LAYOUT = "msdkpopup_dialog_fragment_layout" ;
    /**
     * BG_IMAGE_RES and BG_COLOR are the two bgResType values updateDialogBg acts on; any other
     * value, including the initial -1, leaves the container's background as inflated.
     */
    public static int BG_IMAGE_RES = 1;
    public static int BG_COLOR = 2;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * fragment; dismiss sets it back to null.
     */
    private static volatile MSDKDialogFragment instance;
    /**
     * Static, so the provider outlives a dismissed fragment and can be set before any view exists;
     * onCreateView attaches whatever is stored here at that moment.
     */
    private static IMSDKDialogLayout dialogLayout;
    private boolean isShowed = false;
    /**
     * Null until onCreateView runs, which is why loadLayout and updateDialogBg only store values
     * and skip view work before then.
     */
    private RelativeLayout layout;
    private int bgResType = -1; //BG_IMAGE_RES为图片资源，BG_COLOR为颜色
    private int bgRes = 0; //图片资源id或颜色值

    /**
     * The unsynchronized first check avoids taking the lock once the instance exists; the second
     * check inside the lock stops two threads from each creating a fragment.
     */
    public static MSDKDialogFragment getInstance() {
        if (instance == null) {
            synchronized (MSDKDialogFragment.class) {
                if (instance == null) {
                    instance = new MSDKDialogFragment();
                }
            }
        }

        return instance;
    }

    /**
     * 加载dialog layout对象
     */
    public void loadLayout(IMSDKDialogLayout dialogLayout) {
        // Stored even when the view is not yet created, so onCreateView can attach it later.
        MSDKDialogFragment.dialogLayout = dialogLayout;
        if(dialogLayout != null && layout != null) {
            View layoutView = dialogLayout.getLayout();
            ViewGroup vg = (ViewGroup)layoutView.getParent();
            // Re-adding a view that is already in this container is skipped; otherwise the
            // container is emptied and the view is detached from any other parent first, since
            // Android rejects adding a view that still has a parent.
            if(vg != layout) {
                layout.removeAllViews();
                dialogLayout.removeFromParent();
                RelativeLayout.LayoutParams msdkDialogLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(layoutView, msdkDialogLayoutParams);
            }
        }
        if(layout != null) {
            layout.invalidate();
        }
    }

    @Override
    public void onStart() {
        // The two MSDKWindowUtils calls bracket super.onStart, where DialogFragment shows the
        // dialog, so whatever focusNotAle applies to the window is in effect while the window is
        // shown and clearFocusNotAle is applied right after.
        Dialog dialog = getDialog();
        if (dialog != null) {
            MSDKWindowUtils.focusNotAle(dialog.getWindow());
        }

        super.onStart();

        if (dialog != null) {
            MSDKWindowUtils.clearFocusNotAle(dialog.getWindow());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dialogLayout != null) {
            dialogLayout.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dialogLayout != null) {
            dialogLayout.onPause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style id is looked up by name at runtime, and it must be set here because
        // DialogFragment builds the dialog from this style after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, ResUtils.getStyleId(getActivity(), "MSDKPopupDefaultDialog"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys and defaults must match the ones read back in onViewStateRestored.
        if (outState != null) {
            outState.putBoolean("isShowed", isShowed);
            outState.putInt("bgResType", bgResType);
            outState.putInt("bgRes", bgRes);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isShowed = savedInstanceState.getBoolean("isShowed", false);
            bgResType = savedInstanceState.getInt("bgResType", -1);
            bgRes = savedInstanceState.getInt("bgRes", 0);
            // Restored values are applied at once because this callback runs after onCreateView,
            // so the new container already exists; the defaults -1 and 0 leave its background as
            // inflated.
            updateDialogBg();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so this container becomes the dialog's whole content view.
        layout = (RelativeLayout) inflater.inflate(ResUtils.getLayoutId(getActivity(), MSDK_DIALOG_LAYOUT), null);
        if (dialogLayout != null) {
            // Detaches the shared view from a previous parent, such as the container of an
            // earlier, dismissed fragment, before adding it here.
            dialogLayout.removeFromParent();
            RelativeLayout.LayoutParams msdkDialogLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(dialogLayout.getLayout(), msdkDialogLayoutParams);
        }

        // Relies on getDialog() being non-null, since DialogFragment creates the dialog before it
        // asks for the content view.
        updateDialogConfig();

        return layout;
    }

    /**
     * Callable before or after the view exists: with no container yet, the values are only stored
     * and updateDialogConfig applies them in onCreateView. For example, (BG_COLOR, 0x80000000)
     * gives a half-transparent black ColorDrawable.
     */
    public void setBackgroundRes(int bgResType, int bgRes) {
        this.bgResType = bgResType;
        this.bgRes = bgRes;
        updateDialogBg();
    }

    private void updateDialogBg() {
        if (layout != null) {
            if (bgResType == BG_IMAGE_RES) {
                layout.setBackgroundResource(bgRes);
            } else if (bgResType == BG_COLOR) {
                // For BG_COLOR, bgRes is read as an ARGB color int rather than a resource id.
                layout.setBackgroundDrawable(new ColorDrawable(bgRes));
            }
        }
    }

    private void updateDialogConfig() {
        Activity mActivity = getActivity();
        Window window = getDialog().getWindow();
        // Copies the host activity's fullscreen state onto the dialog window, but only when
        // ScreenUtils reports that the system supports it.
        if (ScreenUtils.isSystemFullScreenSupport(mActivity)) {
            if (ScreenUtils.isFullScreen(mActivity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        updateDialogBg();
        // A transparent window background and zero decor padding let the container fill the whole
        // window edge to edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(ResUtils.getStyleId(mActivity, "MSDKPopupDialogWindowAnim"));
        setCancelable(false);

        // Copying the activity's system UI visibility flags keeps the status and navigation bars
        // in the same state while the dialog covers the activity.
        int uiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        window.getDecorView().setSystemUiVisibility(uiVisibility);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // layoutInDisplayCutoutMode exists only from API 28 (P); short-edges mode lets the content
        // extend into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);

        try {
            // If a title or divider view is not found, the resulting exception is caught and
            // logged, and the window settings above stay applied.
            int dividerId = mActivity.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = getDialog().findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
            divider.setVisibility(View.GONE);

            int titleId = mActivity.getResources().getIdentifier("android:id/title", null, null);
            View titleView = getDialog().findViewById(titleId);
            titleView.setVisibility(View.GONE);
        } catch (Exception e) {
            MSDKPopupLog.d(e.toString());
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // isShowed blocks a second show while one is pending or visible; it is set before the
        // call and cleared again if the show throws, so a later show can try again.
        if (!isShowed) {
            isShowed = true;
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                isShowed = false;
                MSDKPopupLog.d(e.toString());
            }
        }

    }

    @Override
    public void dismiss() {
        // With no FragmentManager the fragment was never added, so super.dismiss is skipped; an
        // exception thrown while dismissing is only logged, and the cleanup below still runs.
        if (getFragmentManager() != null) {
            try {
                super.dismiss();
            } catch (Exception e) {
                MSDKPopupLog.d(e.toString());
            }
        }
        isShowed = false;
        // Clearing the singleton makes the next getInstance create a new fragment; dialogLayout is
        // not cleared here.
        instance = null;
        if (dialogLayout != null) {
            dialogLayout.onDestroy();
        }
    }
}
