/*
 * Writes bitmaps to files, turns lists of base64 images into saved files or in-memory bitmaps, and
 * scales bitmaps down to a pixel budget. Each convertBase64ToImage overload starts a new thread
 * and decodes base64Arr by index. It then walks srcUriArr in order: an entry matching
 * Patterns.WEB_URL takes the next saved path or decoded bitmap, and any other entry is used as a
 * local file path. Callbacks run on that worker thread.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片工具类
 *
 */
public class ImageTools {

    /**
     * The format follows the path suffix, matched case-sensitively. "a.jpeg" is written as JPEG
     * and "a.webp" as WebP, while "a.JPG" or a path with no suffix is written as PNG.
     */
    public static void saveBitmap(Bitmap bitmap, String imgPath) throws Exception {
        File f = new File(imgPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            if (imgPath.endsWith("jpg") || imgPath.endsWith("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else if (imgPath.endsWith("webp")) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.flush();
        } catch (Exception e) {
            // On failure, whatever file exists at imgPath is removed and the original exception is
            // rethrown. This covers a null bitmap and a path that cannot be opened.
            File file = new File(imgPath);
            if (file.exists()){
                file.delete();
            }
            throw e;
        } finally {
            // Close errors are only logged, so a bitmap that was fully flushed is not reported as
            // a failure.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                MSDKLog.e("", "saveBitmap with error: " + e.getMessage());
            }
        }
    }

    /**
     * Entry i is decoded and written to imgPathArr[i], so imgPathArr must be at least as long as
     * base64Arr. A string that is not an image decodes to a null bitmap, which makes the write
     * throw.
     */
    private static void saveBitmap(ArrayList<String> base64Arr, ArrayList<String> imgPathArr) throws Exception {
        for (int i = 0; i < base64Arr.size(); i++) {
            byte[] bt = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
            String path = imgPathArr.get(i);
            try {
                saveBitmap(bitmap, path);
            }catch (Exception e){
                // After a write failure, every path in imgPathArr that exists is deleted. That
                // includes files written earlier in this loop and files already present at paths
                // not yet reached.
                for (String path2 : imgPathArr){
                    File file = new File(path2);
                    if (file.exists()){
                        file.delete();
                    }
                }
                throw e;
            }
        }
    }

    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> imgPathArr, final ArrayList<String> srcUriArr, final IGetImagePathAndBitmapCallback getImagePathCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After onError the thread returns, so onSuccess never follows an error
                    // report.
                    saveBitmap(base64Arr, imgPathArr);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                HashMap<String, String> resultImgPath = new HashMap<>();
                HashMap<String, Bitmap> resultBitmap = new HashMap<>();
                String path;
                int srcUriIndex = 0;
                // srcUriIndex counts URL entries only. Example: srcUriArr [url A, /p/y.png, url B]
                // with imgPathArr [/c/0.png, /c/1.png] maps A to /c/0.png, /p/y.png to itself, and
                // B to /c/1.png.
                for (int i = 0; i < srcUriArr.size(); i++) {
                    if (Patterns.WEB_URL.matcher(srcUriArr.get(i)).matches()) {
                        path = imgPathArr.get(srcUriIndex);
                        srcUriIndex++;
                    } else {
                        path = srcUriArr.get(i);
                    }

                    resultImgPath.put(srcUriArr.get(i), path);
                    // Each result is read back from disk, and decodeFile gives null for a missing
                    // or undecodable file. A repeated srcUri key keeps only its last value but
                    // still consumes a saved path.
                    resultBitmap.put(srcUriArr.get(i), BitmapFactory.decodeFile(path));
                }
                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(resultImgPath, resultBitmap);
                }
            }
        }).start();
    }


    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> imgPathArr, final ArrayList<String> srcUriArr, final IGetImagePathCallback getImagePathCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveBitmap(base64Arr, imgPathArr);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                int srcUriIndex = 0;
                for (int i = 0; i < srcUriArr.size(); i++) {
                    if (Patterns.WEB_URL.matcher(srcUriArr.get(i)).matches()) {
                        // The caller's srcUriArr is rewritten in place, and that same list is
                        // handed to onSuccess.
                        srcUriArr.set(i, imgPathArr.get(srcUriIndex));
                        srcUriIndex++;
                    }
                }

                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(srcUriArr);
                }
            }
        }).start();
    }

    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> imgPathArr, final ArrayList<String> srcUriArr, final IGetBitmapCallback getBitmapCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every entry is decoded into memory before matching, and nothing is written to
                // disk.
                Bitmap[] bitmaps = new Bitmap[base64Arr.size()];
                HashMap<String, Bitmap> resultBitmap = new HashMap<>();
                for (int i = 0; i < base64Arr.size(); i++) {
                    byte[] bt = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                    bitmaps[i] = bitmap;
                }

                int base64Index = 0;
                for (int i = 0; i < srcUriArr.size(); i++) {
                    String src = srcUriArr.get(i);
                    if (Patterns.WEB_URL.matcher(src).matches()) {
                        resultBitmap.put(src, bitmaps[base64Index]);
                        base64Index++;
                    } else {
                        resultBitmap.put(src, BitmapFactory.decodeFile(src));
                    }
                }

                if (getBitmapCallback != null) {
                    getBitmapCallback.onSuccess(resultBitmap);
                }
            }
        }).start();
    }

    public static Bitmap imageCompress(Bitmap sourceBitmap, int bitmapMaxSize) {
        // bitmapMaxSize is treated as a pixel count, and its square root is the side limit.
        // Example: 1,000,000 gives 1000, and a 4000x2000 bitmap scales by min(0.25, 0.5) = 0.25 to
        // 1000x500.
        double maxSize = Math.sqrt(bitmapMaxSize);
        if (sourceBitmap.getWidth() > maxSize || sourceBitmap.getHeight() > maxSize) {
            Matrix matrix = new Matrix();
            // 等比缩放，使宽高都不超过 maxSize
            float scale = (float) Math.min(maxSize / sourceBitmap.getWidth(), maxSize / sourceBitmap.getHeight());
            matrix.postScale(scale, scale);
            // Scaling returns a new filtered bitmap. Otherwise the same instance comes back, so
            // callers cannot assume they hold a copy.
            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        }
        return sourceBitmap;
    }

    /**
     * Map keys are the original srcUriArr entries. The bitmap values may be null.
     */
    public interface IGetImagePathAndBitmapCallback {
        void onSuccess(HashMap<String, String> imgPath, HashMap<String, Bitmap> bitmap);

        void onError(String errorMsg);
    }

    public interface IGetImagePathCallback {
        void onSuccess(ArrayList<String> imgPath);

        void onError(String errorMsg);
    }

    /**
     * The overload taking this callback only ever calls onSuccess.
     */
    public interface IGetBitmapCallback {
        void onSuccess(HashMap<String, Bitmap> bitmap);

        void onError(String errorMsg);
    }
}
