/*
 * Loads images by URL or local path into Drawables. It checks an in-memory LRU cache first, then a
 * file on disk, and only then downloads on a new thread. A decoded image may be wrapped in
 * RoundCornerDrawable, is stored in the memory cache under its URL and is handed to the callback.
 * After a download, the raw bytes are written to disk under an MD5-derived name so getImageFile
 * finds them next time. init must run before the disk steps, because IMAGE_DIR is set only there.
 * The ImageView overload adapts the callback form to set a view.
 */
package com.tencent.ams.music.widget.scratch.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageLoader {

    /**
     * Directory for downloaded files, shared by saveImageToLocal and getImageFile; it stays null
     * until init is called.
     */
    private static volatile String IMAGE_DIR;

    private static final String TAG = "Scratch_ImageLoader";

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the disk cache directory from the context; call it before loading anything that is not
     * already in memory.
     */
    public static void init(Context context) {
        IMAGE_DIR = Util.getTMEAdsCacheDir(context, "scratch");
    }

    private ImageLoader() {

    }

    private LruCache<String, Drawable> cache = new LruCache<>(100 * 1024 * 1024);

    /**
     * Use this form when the caller does not need the return value; the drawable reaches the view
     * only through the callback.
     */
    public void loadImage(final ImageView imageView, String url, int width, int height, float radius) {
        loadImage(url, width, height, radius, new ValueCallback<Drawable>() {
            @Override
            public void onReceiveValue(final Drawable drawable) {
                // A null view or a failed load (null drawable) leaves the view unchanged.
                if (null == imageView) {
                    return;
                }
                if (null == drawable) {
                    return;
                }
                // On the download path the callback runs on the download thread, so the view
                // update is handed to Util.post instead of being made here.
                Util.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    /**
     * On a memory or disk hit, returns the Drawable at once and also passes it to the callback on
     * the caller's thread. On a miss, it starts a download, returns null, and later delivers the
     * Drawable or null to the callback on that thread. The lock covers only the lookup and the
     * thread start, not the download itself.
     */
    public synchronized Drawable loadImage(final String imageUrl, int width, int height, final float radius,
            final ValueCallback<Drawable> callback) {
        // The cache key is the URL only: after a URL is loaded with radius 10, a later call for
        // that URL with radius 0 gets the rounded drawable from the first call.
        if (null != cache && null != cache.get(imageUrl)) {
            Drawable drawable = cache.get(imageUrl);
            if (null != callback) {
                callback.onReceiveValue(drawable);
            }
            Logger.i(TAG, "loadImage, from cache.");
            return drawable;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.outWidth = width;
            options.outHeight = height;
        }
        // A disk hit means either the URL is itself an existing local path or an earlier download
        // was saved for it.
        File file = getImageFile(imageUrl);
        if (null != file) {
            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(file.getPath(), options));
            // A radius of 0 or less keeps the plain BitmapDrawable; a positive radius is copied
            // into all eight slots of the array.
            if (radius > 0) {
                drawable = new RoundCornerDrawable(drawable,
                        new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }
            cache.put(imageUrl, drawable);
            if (null != callback) {
                callback.onReceiveValue(drawable);
            }
            Logger.i(TAG, "loadImage, from local file.");
            return drawable;
        }
        // The image is missing from both memory and disk, so it is fetched over HTTP on a
        // separate, named thread.
        Thread imageDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(imageUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    // Only status 200 is decoded; any other code, such as 304 or 404, sends null
                    // to the callback and saves nothing.
                    if (code == 200) {
                        InputStream inputStream = connection.getInputStream();
                        byte[] imageData = readStream(inputStream);
                        Drawable drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(imageData, 0, imageData.length,
                                options));
                        if (radius > 0) {
                            drawable = new RoundCornerDrawable(drawable,
                                    new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                        }
                        // The drawable is cached and delivered before the bytes are saved, so the
                        // callback does not wait for the disk write.
                        cache.put(imageUrl, drawable);
                        if (null != callback) {
                            callback.onReceiveValue(drawable);
                        }
                        saveImageToLocal(imageData, imageUrl);
                    } else {
                        if (null != callback) {
                            callback.onReceiveValue(null);
                        }
                    }
                    Logger.i(TAG, "loadImage, from network, response code:" + code);
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onReceiveValue(null);
                    }
                    Logger.e(TAG, "loadImage error, from network.", e);
                } finally {
                    if (null != connection) {
                        try {
                            connection.disconnect();
                            Util.close(connection.getInputStream());
                        } catch (Throwable t) {
                            Logger.e(TAG, "loadImage error", t);
                        }
                    }
                }
            }
        });
        imageDownloadThread.setName("TMEAds-Widget-ScratchCard-Image");
        imageDownloadThread.start();
        return null;
    }

    /**
     * Replaces any earlier file for the same URL by deleting it first. Write errors are printed
     * and not passed on, so the caller never learns whether the file was written.
     */
    private void saveImageToLocal(final byte[] data, String url) {
        File dir = new File(IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Uses the same naming scheme as getImageFile, so a saved file is found by a later lookup
        // of the same URL.
        String fileName = stringToMD5(url) + ".jpg";
		File file = new File(dir, fileName);
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

    }

    /**
     * Returns the lowercase hex MD5 of the text, which is used as a cache file name.
     */
    private String stringToMD5(String plainText) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Each char is truncated to its low byte before hashing
        char[] chars = plainText.toCharArray();
        byte[] plainBytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            plainBytes[i] = (byte) chars[i];
        }
        byte[] secretBytes = md5.digest(plainBytes);
        StringBuffer md5code = new StringBuffer();
        int digestInt;
        // Each byte is masked to 0..255 and written as two hex digits: 0x0a gives digestInt 10,
        // which is below 16, so "0" then "a" are appended, making 32 characters for the 16-byte
        // digest.
        for (int i = 0; i < secretBytes.length; i++) {
            digestInt = secretBytes[i] & 0xff;
            if (digestInt < 16) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(digestInt));
        }
        return md5code.toString();
    }

    /**
     * Returns the file holding the image for url, or null if neither candidate file exists.
     */
    public File getImageFile(String url) {
        // A value that does not start with "http" is first tried as a path on the device; if no
        // file is there, it falls through to the cache-directory lookup.
        if (null != url && !url.startsWith("http")) {
            File file = new File(url);
            if (file.exists()) {
                return file;
            }
        }
        String fileName = stringToMD5(url);

        // Relies on IMAGE_DIR having been set by init.
        File file = new File(IMAGE_DIR + File.separator + fileName + ".jpg");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * A read error is logged and rethrown as an unchecked exception, so a partial image is never
     * returned.
     */
    private byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            // Reads in chunks of up to 1024 bytes until read returns -1; a 2500-byte body can
            // arrive as 1024, 1024 and 452 bytes, though chunks may be smaller.
            while ((len = inStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                bos.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }
}
