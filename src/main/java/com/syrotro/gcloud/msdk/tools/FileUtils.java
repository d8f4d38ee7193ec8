package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.File;

/**
 * MSDK's own files in the game's storage.
 */
public class FileUtils {
    /**
     * @param internal true for the app's internal files directory, false for its directory on
     *                 external storage
     * @return the directory's path, or "" when there is no game activity or no external storage
     */
    public String filePathForMSDK(boolean internal) {
        if (MSDKPlatform.getActivity() == null) {
            return "";
        }
        File dir = internal ? MSDKPlatform.getActivity().getFilesDir() : MSDKPlatform.getActivity().getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * Deletes the directory with everything in it.
     *
     * @return whether it is gone
     */
    public boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() ? !deleteDir(child) : !child.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
