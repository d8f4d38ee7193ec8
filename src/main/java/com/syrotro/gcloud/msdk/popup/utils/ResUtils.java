/*
 * Resolves resource IDs by name in the app's own package at runtime, so code can reach layouts,
 * strings, views and other resources without compile-time R constants. Each getXxxId returns 0 for
 * a null context or a name that does not exist, 0 never being a valid resource ID. Styleable
 * arrays and indices, which getIdentifier does not cover, are read by reflection from the
 * package's R$styleable class. getDrawable also checks framework drawables and sizes the result to
 * its intrinsic bounds.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResUtils {

    /**
     * Looks only in the package named by getPackageName, so resources under another package are
     * not found and 0 comes back.
     */
    public static int getLayoutId(Context context, String layoutName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getArrayId(Context context, String arrayName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(arrayName, "array", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getDimenId(Context context, String dimenName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getAnimId(Context context, String animName) {
        if (context == null)
            return 0;

        final Resources resources = context.getResources();
        return resources.getIdentifier(animName, "anim", context.getPackageName());
    }

    /**
     * The class name is built from getPackageName, so it resolves only when R is generated in that
     * package; otherwise the error is logged and null returned.
     */
    public static int[] getStyleableIntArray(Context context, String intArrayName) {
        if (context == null)
            return null;

        try {
            String clsName = context.getPackageName() + ".R$styleable";
            Class<?> cls = Class.forName(clsName);
            return (int[]) cls.getDeclaredField(intArrayName).get(null);
        } catch (Throwable e) {
            MSDKPopupLog.e(e.getMessage());
        }
        return null;
    }

    /**
     * The field holds a plain int index, unboxed from the reflected Integer; any failure returns
     * 0, which is also a valid first index.
     */
    public static int getStyleableIntArrayIndex(Context context, String intArrayIndexName) {
        if (context == null)
            return 0;

        try {
            String clsName = context.getPackageName() + ".R$styleable";
            Class<?> cls = Class.forName(clsName);
            return (Integer) cls.getDeclaredField(intArrayIndexName).get(null);
        } catch (Throwable e) {
            MSDKPopupLog.e(e.getMessage());
        }
        return 0;
    }

    /**
     * Unlike the other lookups, a null context is not checked here and throws.
     */
    public static Drawable getDrawable(Context context, String name) {
        final Resources resources = context.getResources();

        // look in the app first, then fall back to the system drawables
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        // An app drawable of the same name wins; framework drawables in the "android" package are
        // tried only when the app has none.
        if (id==0){
            id = resources.getIdentifier(name, "drawable", "android");
        }
        if (id == 0) {
            return null;
        }

        Drawable drawable = context.getResources().getDrawable(id);
        // A Drawable starts with empty bounds, so sizing it to its intrinsic width and height lets
        // it draw at natural size without the caller setting bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
