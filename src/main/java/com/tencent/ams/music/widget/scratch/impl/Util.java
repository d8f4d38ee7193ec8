/*
 * Static helpers for the scratch widget. They cover screen sizes from a context's display metrics,
 * and dp, sp and px conversion through the system display metrics. They also decode Base64 images
 * and scale bitmaps, measure text, build rectangle drawables, and post work to the main thread.
 * Others quit handler threads, close streams and build a cache path. Many catch Throwable, log,
 * and return a fallback such as null, the input bitmap, Integer.MIN_VALUE or a blank drawable
 * rather than throw.
 */
package com.tencent.ams.music.widget.scratch.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class Util {
    private static final String TAG = "Util";

    /**
     * Bound to the main looper when the class loads, so queued runnables run on the UI thread
     * whatever thread posts them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Integer.MIN_VALUE marks a null context, resources or metrics. getWidthByPecent multiplies it
     * through to a large negative result.
     */
    public static int getScreenWidth(Context context){
        if(context != null
            && context.getResources() != null
            && context.getResources().getDisplayMetrics() != null) {

            return context.getResources().getDisplayMetrics().widthPixels;

        }

        Logger.e(TAG, "getScreenWidth error");
        return Integer.MIN_VALUE;
    }

    public static int getScreenHeight(Context context) {
        if(context != null
                && context.getResources() != null
                && context.getResources().getDisplayMetrics() != null) {

            return context.getResources().getDisplayMetrics().heightPixels;

        }

        Logger.e(TAG, "getScreenHeight error");
        return Integer.MIN_VALUE;
    }
    /*
     * 获取竖屏时的屏幕高度
     * */
    public static int getScreenWrapperHeight(Context context) {
        if(context != null
            && context.getResources() != null
            && context.getResources().getDisplayMetrics() != null) {
            /*
             * 手机旋转屏幕后DisplayMetrics.heightPixels的值取决于显示屏幕初始状态时候的方向
             * 不同设备也并非一致
             * 所以横竖屏状态下DisplayMetrics的高和宽必有一个对应屏幕真实高
             * */
            return Math.max(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels);

        }

        Logger.e(TAG, "getScreenHeight error");
        return Integer.MIN_VALUE;
    }

    /**
     * The smaller side gives the portrait width in either orientation. For example, metrics of
     * 2340x1080 return 1080.
     */
    public static int getScreenWrapperWidth(Context context) {
        if(context != null
            && context.getResources() != null
            && context.getResources().getDisplayMetrics() != null) {

            return Math.min(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels);

        }

        Logger.e(TAG, "getScreenHeight error");
        return Integer.MIN_VALUE;
    }


    /**
     * Same removal as removeSelf but without success or fail logging. instanceof alone already
     * rejects a null parent.
     */
    public static void removeParent(View view) {
        if(view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            try {
                ((ViewGroup)view.getParent()).removeView(view);
            }catch (Throwable throwable) {
                Logger.e(TAG, "removeParent error", throwable);
            }
        }
    }

    public static void removeSelf(View view) {
        if(null != view && view.getParent() instanceof ViewGroup) {
            try {
                ((ViewGroup)view.getParent()).removeView(view);
                Logger.i(TAG, "removeSelf success");
            } catch (Throwable e) {
                Logger.e(TAG, "removeSelf error", e);
            }
        } else {
            Logger.i(TAG, "removeSelf fail");
        }
    }

    /**
     * On the main thread the runnable runs synchronously before post returns. From any other
     * thread it is queued on the main handler.
     */
    public static void post(Runnable run){
        if (run == null){
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()){
            run.run();
        }
        else {
            mainHandler.post(run);
        }
    }

    /**
     * Runs inline only on the main thread with a delay of 0 or less. Otherwise it goes through
     * postDelayed, which treats a non-positive delay as immediate.
     */
    public static void post(final Runnable run, final long delay){
        if (run == null){
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper() && delay <= 0){
            run.run();
        }
        else {
            mainHandler.postDelayed(run, delay);
        }
    }

    /**
     * Scales each axis separately, so the aspect ratio is not kept. For example, 100x50 to 200x200
     * uses factors 2 and 4. A null input fails inside the try and returns null.
     */
    public static Bitmap createBitmapFitXY(Bitmap bitmap,
                                           int newWidth, int newHeight) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                    height, matrix, true);
            return newBitmap;
        } catch (Throwable e) {
            Logger.e(TAG, "createBitmap error", e);
            return null;
        }
    }

    public static void recycleBitmap(Bitmap b) {
        try {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Decoding errors are logged and give null. decodeByteArray itself returns null for bytes it
     * cannot decode.
     */
    public static Bitmap base64ToBitmap(String base64) {
        Bitmap b = null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable e) {
            Logger.e(TAG, "error:" + e.getMessage());
        }

        return b;
    }

    /**
     * Uses the system display metrics rather than a context's, so density comes from the device
     * display.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 10 sp at
     * scaledDensity 2.75 gives 27.5 + 0.5, which is 28.
     */
    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * Truncates without rounding, unlike spToPx. For example, 15 dp at density 2.75 gives 41.25,
     * which becomes 41.
     */
    public static int dp2pxInt(float dp) {
        return (int) dp2px(dp);
    }

    /**
     * Rounds to a whole dp despite returning float. For example, 500 px at density 3 gives 166.67
     * + 0.5, which becomes 167. A zero density falls back to px / 2 without rounding.
     */
    public static float px2dp(float px) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        if (0 == scale) {
            return px / 2F;
        } else {
            return (int) (px / scale + 0.5F);
        }
    }

    /**
     * An empty string or empty decoded bytes give null. Otherwise the decoded image goes to
     * scaleBitmapSafe, which passes a null decode through unchanged.
     */
    public static Bitmap bitmapFromBase64StringSafe(String base64StrImg, int w, int h) {
        Logger.i(TAG, "bitmapFromBase64String width:" + w + ", height:" + h);
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(base64StrImg)) {
                byte[] imgBytes = Base64.decode(base64StrImg, Base64.DEFAULT);
                Bitmap bmp = null;
                if (imgBytes != null && imgBytes.length > 0) {
                    bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    bitmap = scaleBitmapSafe(bmp, w, h);
                }
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "bitmapFromBase64String error." + throwable.toString());
        }
        return bitmap;
    }

    /**
     * Returns the input unchanged for null, the exact target size, or a non-positive width or
     * height. On failure it also returns the input, which is never recycled here.
     */
    public static Bitmap scaleBitmapSafe(Bitmap bitmap, int w, int h) {
        if (bitmap == null
                || (bitmap.getWidth() == w && bitmap.getHeight() == h)
                || w <= 0 || h <= 0) {
            return bitmap;
        }
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float scaleWidth = ((float) w) / bitmapWidth;
            float scaleHeight = ((float) h) / bitmapHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, true);
        } catch (Throwable e) {
            Logger.w(TAG, "scaleBitmapSafe error." + e.toString());
        }
        return bitmap;
    }

    public static float getTextPaintHeight(float textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative (above the baseline) and bottom is positive, so bottom - top is the full
        // glyph extent, and leading is added on top.
        return Math.abs(fm.leading + fm.bottom - fm.top);
    }

    public static float getTextPaintBaselineToTop(float textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.abs(fm.top);
    }

    public static float getTextPaintBaselineToBottom(float textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.abs(fm.bottom);
    }

    /**
     * The percent is in thousandths of a percent, with 100000 meaning the full width. For example,
     * 50000 on a 1080 px screen gives 540, and ceil rounds any fraction up.
     */
    public static int getWidthByPecent(Context context, double widthPercent) {

        return (int) Math.ceil(getScreenWidth(context) * widthPercent/100000);
    }

    public static int getHeightByPecent(Context context, double heightPercent) {

        return (int) Math.ceil(getScreenHeight(context)  * heightPercent/100000);
    }

    /**
     * aspectRatio is width over height times 100000. For example, width 1000 with ratio 200000
     * gives 500. A zero ratio yields infinity, which the int cast turns into Integer.MAX_VALUE
     * without throwing.
     */
    public static int getHeightByAspectRadio(int width, double aspectRatio) {
        try {
            return (int) Math.ceil(width * 100000.0 / aspectRatio);
        } catch (Throwable throwable) {
            Logger.e(TAG, "getHeightByAspectRadio error", throwable);
        }

        return 0;
    }

    /**
     * Returns the source when no scaling is needed or possible, or when createScaledBitmap hands
     * back the same object. The source is recycled only when a distinct bitmap was made and
     * recycle is true.
     */
    public static Bitmap createBitmap(Bitmap source,int width, int height, boolean recycle) {
        Bitmap result = source;
        if (source == null
                || (source.getWidth() == width && source.getHeight() == height)
                || width <= 0 || height <= 0) {
            return result;
        }

        try {
            result = Bitmap.createScaledBitmap(source, width, height, true);
            if (result != source) {
                if (recycle) {
                    source.recycle();
                }
            } else {
                result = source;
            }
        } catch (Throwable e) {
            Logger.w(TAG, "createBitmap error." + e.toString());
        }

        return result;
    }

    public static boolean isWebp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Matches the text anywhere in the string, including a query part, not only the ending.
        return url.contains(".webp");
    }

    public static boolean isGif(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains(".gif");
    }

    /**
     * Any exception from parseColor, including one for null or an unknown format, means false.
     */
    public static boolean isValidColor(String colorStr) {
        try {
            Color.parseColor(colorStr);
            return true;
        } catch (Throwable throwable) {
        }
        return false;
    }

    /**
     *
     * @param solidColor 填充颜色
     * @param strokeColor 描边颜色
     * @param strokeWidth 描边宽度
     * @param radius 圆角半径
     */
    public static GradientDrawable createRectangleDrawable(int solidColor, int strokeColor, int strokeWidth, float radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            // 设置drawable的shape为矩形,否则它的setCornerRadius()无效
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(solidColor);
            drawable.setStroke(strokeWidth, strokeColor);
            drawable.setCornerRadius(radius);
            return drawable;
        } catch (Exception e) {
        }
        return new GradientDrawable();
    }

    /**
     * quitSafely from API 18 lets messages already due finish and drops delayed ones, while quit
     * drops all pending. A null thread is caught and logged.
     */
    public static void quitHandlerThread(HandlerThread handlerThread) {
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, "quitHandlerThread error", throwable);
        }
    }

    public static GradientDrawable createRectangleGradientDrawable(int[] colors, float radius) {
        try {
            // BOTTOM_TOP puts colors[0] at the bottom edge and the last color at the top.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            drawable.setCornerRadius(radius);
            return drawable;
        } catch (Exception e) {
        }
        return new GradientDrawable();
    }

    /**
     * Closes a closeable if it is not null.
     *
     * @param closeable Stream to close
     */
    public static final void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Builds the string cacheDir/TMEAds, plus /file when file is non-null. It does not create the
     * directory, and a null context throws.
     */
    public static String getTMEAdsCacheDir(Context context, String file) {
        File cacheDir = context.getCacheDir();
        String cacheFullPath = cacheDir.getAbsolutePath();

        StringBuilder pathBuilder = new StringBuilder(cacheFullPath);
        pathBuilder.append(File.separator).append("TMEAds");
        if (file != null) {
            pathBuilder.append(File.separator).append(file);
        }

        return pathBuilder.toString();
    }
}
