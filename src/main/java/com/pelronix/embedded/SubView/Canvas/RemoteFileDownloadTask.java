/*
 * Downloads one font file in the background into the cache's font directory, then on the main
 * thread loads it, records it with PxCanvasMgr and tells the listener whether that succeeded.
 * doInBackground sets mFontName, and onPostExecute reads it to find the file; AsyncTask makes
 * those writes visible to the later call. A failed download deletes any partial file, so the url
 * is not later taken as cached.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {
    private String mUrl = "";
    private String mFontName = "";
    private String mFontFamily = "";
    private IPxRegisterFontListener mPxRegisterFontListener = null;

    /**
     * Ends with a separator so a file name can be appended directly;
     * PxCanvasMgr.GetCachePathFontUrl builds the same directory.
     */
    public static String GetFontCacheDir() {
        return PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator;
    }

    public RemoteFileDownloadTask(String fontFamily,IPxRegisterFontListener listener){
        mFontFamily = fontFamily;
        mPxRegisterFontListener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            int count;
            // Only the first url is used. The file name is the text after its last slash, as in
            // GetCachePathFontUrl, so the cache lookup finds the file next time.
            mUrl = urls[0];
            String[] strUrlSplit = mUrl.split("/");
            mFontName = strUrlSplit[strUrlSplit.length - 1];
            URL url = new URL(mUrl);
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lengthOfFile = conection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream to write file
            String strCachePath = GetFontCacheDir();
            File file = new File(strCachePath);
            if(!file.exists()){
                file.mkdir();
            }
            OutputStream output = new FileOutputStream(strCachePath + mFontName);

            byte data[] = new byte[1024];

            long total = 0;

            // Progress is the percentage of bytes read against the reported content length, so 512
            // of 2048 bytes gives 25.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress("Progress: " + (int)((total*100)/lengthOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            PxLog.Error(String.format("RemoteFileDownloadTask err: %s", e.getMessage()));
            // mFontName is still empty if the failure came before it was set, and then there is no
            // file to delete.
            if (!mFontName.isEmpty())
                new File(GetFontCacheDir() + mFontName).delete();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        super.onPostExecute(file_url);

        // Register the downloaded font and notify the listener
        try {

            String strFile = GetFontCacheDir() + mFontName;
            File file = new File(strFile);
            // A failed download deletes the file, so its absence reports false to the listener.
            if (file.exists()) {
                Typeface typeface = Typeface.createFromFile(GetFontCacheDir() + mFontName);
                PxCanvasMgr.AddLoadedFontTypeface(mFontFamily, typeface);
                if(mPxRegisterFontListener != null)
                    mPxRegisterFontListener.OnRegisterCall(true);
            } else {
                if(mPxRegisterFontListener != null)
                    mPxRegisterFontListener.OnRegisterCall(false);
            }
        } catch (Exception e) {
            // If loading the file throws, the error is logged and the listener is not called.
            PxLog.Error(String.format("createFromFile err: %s", e.getMessage()));
        }
    }
}
