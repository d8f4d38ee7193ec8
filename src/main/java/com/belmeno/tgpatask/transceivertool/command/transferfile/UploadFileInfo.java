package com.belmeno.tgpatask.transceivertool.command.transferfile;

import java.io.File;
import java.util.ArrayList;

class UploadFileInfo implements Comparable<UploadFileInfo> {

    public File fileHandle;
    public long modifyTime;
    public long fileSize;

    UploadFileInfo(File file) {
        this.fileHandle = file;
        this.modifyTime = file.lastModified();
        this.fileSize = file.length();
    }

    @Override
    public int compareTo(UploadFileInfo other)
    {
        //asc sort
        if(this.modifyTime >= other.modifyTime)
            return 1;
        else
            return -1;
    }

    public static String getAllFileName(ArrayList<UploadFileInfo> fileList) {
        StringBuilder stringBuilder = new StringBuilder();
        
        for (UploadFileInfo fileItem:fileList) {
            stringBuilder.append(fileItem.fileHandle.getName());
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }
}
