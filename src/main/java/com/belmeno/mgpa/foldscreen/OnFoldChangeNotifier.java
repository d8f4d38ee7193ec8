package com.belmeno.mgpa.foldscreen;

/**
 * Hears fold posture changes: FoldScreenHelper.UNKNOWN, STATUS_FLAT, STATUS_HALF_FOLD or
 * STATUS_FOLD.
 */
public interface OnFoldChangeNotifier {
    void onFoldChange(int status);
}
