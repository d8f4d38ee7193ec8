/*
 * Describes one resource download: the url to fetch, the directory and file name to store it
 * under, and its type, md5, splash order, custom parameters and encryption type. The shorter
 * constructors pass down to the full one, which leaves md5 null and the encryption type 0 unless
 * they are given. md5 and the hot-start flag can be changed later through setters. The stored file
 * name is an Md5Util encoding of either the md5 or the url.
 */
package com.tencent.ams.fusion.service.resdownload;

import android.text.TextUtils;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.utils.Md5Util;

public class ResRequestImpl implements ResRequest {

    private String url;
    private String md5;
    private String fileStorageDirectory;
    private int resourceType;
    private SplashOrder order;
    private boolean isHotStart;
    private Object customRequestParams;
    private int encryptionType;


    public ResRequestImpl(String url, String fileStorageDir, int type, SplashOrder order) {
        this(url, fileStorageDir, type, order, null);
    }

    public ResRequestImpl(String url, String fileStorageDir, int type, SplashOrder order, Object customParams) {
        this(url, null, fileStorageDir, type, order, customParams, 0);
    }

    public ResRequestImpl(String url, String md5, String fileStorageDir, int type, SplashOrder order, Object customParams,
            int encryptionType) {
        this.url = url;
        this.md5 = md5;
        this.fileStorageDirectory = fileStorageDir;
        this.resourceType = type;
        this.order = order;
        this.customRequestParams = customParams;
        this.encryptionType = encryptionType;
    }

    /**
     * Setting md5 after construction changes what getFileStorageName returns for types 2 and 3.
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setHotStart(boolean hotStart) {
        isHotStart = hotStart;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFileStorageName() {
        // resource types 2 and 3 are named by their md5 when one is known
        if ((resourceType == 2 || resourceType == 3)
                && !TextUtils.isEmpty(md5)) {
            // Two requests with the same md5 get the same file name, even if their urls differ.
            return Md5Util.encode(md5);
        } else {
            // This covers any other type, and also type 2 or 3 when md5 is null or empty.
            return Md5Util.encode(url);
        }
    }

    @Override
    public String getFileStorageDirectory() {
        return fileStorageDirectory;
    }

    @Override
    public int getResourceType() {
        return resourceType;
    }

    @Override
    public SplashOrder getOrder() {
        return order;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public boolean isSupportRangeDownloading() {
        // No request of this class supports range (partial) downloading.
        return false;
    }

    @Override
    public Object getCustomRequestParams() {
        return customRequestParams;
    }

    @Override
    public int getEncryptionType() {
        return encryptionType;
    }

    @Override
    public boolean isHotStart() {
        // This is false unless setHotStart(true) was called, since no constructor sets it.
        return isHotStart;
    }
}
