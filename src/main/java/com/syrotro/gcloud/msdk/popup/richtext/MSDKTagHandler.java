package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;

/**
 * Gives &lt;font&gt; and &lt;span&gt; the text size their size attribute names (in sp), which Html
 * leaves out; their colours and the other tags stay Html's.
 */
public class MSDKTagHandler {
    private final TextView textView;
    private final ArrayDeque<int[]> openSizes = new ArrayDeque<>();

    public MSDKTagHandler(TextView textView) {
        this.textView = textView;
    }

    /**
     * Returns true when the tag is taken here and Html is not to see it; sizes are only added, so
     * every tag goes on to Html.
     */
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (output == null || !("font".equalsIgnoreCase(tag) || "span".equalsIgnoreCase(tag))) {
            return false;
        }
        if (opening) {
            openSizes.push(new int[] {output.length(), parseSize(attributes)});
        } else if (!openSizes.isEmpty()) {
            int[] open = openSizes.pop();
            if (open[1] > 0 && output.length() > open[0]) {
                float px = open[1] * textView.getResources().getDisplayMetrics().scaledDensity;
                output.setSpan(new AbsoluteSizeSpan(Math.round(px)), open[0], output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return false;
    }

    private static int parseSize(Attributes attributes) {
        String size = attributes == null ? null : attributes.getValue("size");
        try {
            return size == null ? -1 : Integer.parseInt(size.trim().replace("px", "").replace("sp", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
