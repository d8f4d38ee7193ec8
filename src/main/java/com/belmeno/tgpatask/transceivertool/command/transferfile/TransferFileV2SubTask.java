/*
 * Packs a list of files into one zip under the app's external storage directory and uploads it
 * through ReportBase, recording the outcome in the result map. The constructor copies the command
 * data and presets every result key. checkParamValid must run before executeTask, because only it
 * fills the authCode, url, destName and method fields that the upload uses. executeTask times the
 * whole run and calls uploadFilesToCos, which sums sizes, builds and checks the zip path, runs
 * compressFile, uploads, and maps the upload code to a task status.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
*  transceivertool
*       文件传输 子任务
*/
public class TransferFileV2SubTask extends TNetCommandTask {
    /**
     * These four fields stay empty strings until checkParamValid copies them from data.
     */
    private String authCodeParam = "";
    private String urlParam = "";
    private String destNameParam = "";
    private String methodParam = "";

    private ArrayList<UploadFileInfo> uploadFileListParam = null;

    /**
     * Upper bound on entries written into one zip; list entries past the twentieth are left out of
     * the archive.
     */
    private static final int DEFAUT_FILE_MAX_NUM = 20;

    /**
     * The file list is kept by reference, while data is copied into a new map, so the defaults
     * that checkParamValid adds never touch the caller's map.
     */
    public TransferFileV2SubTask(String name, long taskID, String type, Map<String, String> data, String scene,ArrayList<UploadFileInfo> filelist) {
        super();
        this.name = name;
        this.taskScene = scene;
        this.taskID = taskID;
        this.type = type;
        this.uploadFileListParam = filelist;
        this.result = new HashMap<>();

        this.data = new HashMap<>();
        this.data.putAll(data);

        //初始化Result
        this.result.put("taskScene", scene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);

        // Placeholders, so the result map carries every key even when the task ends before a value
        // is set.
        this.result.put("network_type", "");
        this.result.put("client_addr", "");

        this.result.put("filename", "");
        this.result.put("filesize", "");
        this.result.put("client_path", "");
        this.result.put("server_path", "");
        this.result.put("upload_time", "");

        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // Start time for event_total_time, which covers everything up to the finally block.
        long startTimeStamp = System.currentTimeMillis();
        try {
            ArrayList<UploadFileInfo> uploadfileList = this.uploadFileListParam;

            LogUtil.debug("TaskId=%d Begin: msg=%s, startTimeStamp=%d, filelist: %s", taskID, data.toString(), startTimeStamp, UploadFileInfo.getAllFileName(uploadFileListParam));
            if (uploadfileList.size() == 0){
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: Get src filelist is empty", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
            }

            // do task
            this.errorCode = uploadFilesToCos(uploadfileList);

        } catch (Exception e) {
            // system error
            this.status = TaskStatus.FAILED.getKey();
            // Any unexpected exception, including a null list, ends as FAILED with
            // ERROR_TASK_FAIL_UNKNOWN.
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", taskID, e.toString());
        } finally {
            LogUtil.debug("TaskId=%d End ", taskID);
            // Runs on every path, so event_code and event_total_time are always written.
            this.result.put("event_code", String.valueOf(this.errorCode));
            long totalTime = System.currentTimeMillis() - startTimeStamp;
            this.result.put("event_total_time", String.valueOf(totalTime));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Returns false at the first missing required value; authCode, url and destName must be
        // non-null and non-empty.
        if (this.uploadFileListParam.size() <= 0) {
            return false;
        }else if (this.data == null){
            return false;
        }else if (!this.data.containsKey("type")){
            return false;
        }else if (!this.data.containsKey("authCode") ||
                this.data.get("authCode") == null ||
                this.data.get("authCode").length() < 1){
            return false;
        }else{
            this.authCodeParam = this.data.get("authCode");
        }

        if (!this.data.containsKey("url") ||
                this.data.get("url") == null ||
                this.data.get("url").length() < 1){
            return false;
        }else{
            this.urlParam = this.data.get("url");
        }

        if (!this.data.containsKey("destName") ||
                this.data.get("destName") == null ||
                this.data.get("destName").length() < 1){
            return false;
        }else{
            this.destNameParam = this.data.get("destName");
        }

        if (!this.data.containsKey("bucket") ||
                this.data.get("bucket") == null ||
                this.data.get("bucket").length() < 1){
            // Optional keys get defaults in the copied data map rather than causing a rejection.
            this.data.put("bucket", "transceivertool");
        }

        if (!this.data.containsKey("method") ||
                this.data.get("method") == null ||
                this.data.get("method").length() < 1){
            this.data.put("method", "tdm-binary");
        }
        // Read after the default is applied, so methodParam is never null here.
        this.methodParam = this.data.get("method");

        if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null){
            this.data.put("sensitiveInfo", "");
        }

        return true;
    }

    //-----------------------------------------------------
    private long getFileSize(ArrayList<UploadFileInfo> list)
    {
        // Sums the declared fileSize of each entry rather than sizes on disk; for sizes 100, 200
        // and 300 it returns 600, and 0 for an empty list.
        long filesize = 0;
        for(UploadFileInfo f:list){
            filesize += f.fileSize;
        }
        return filesize;
    }

    private int uploadFilesToCos(ArrayList<UploadFileInfo> list)
    {
        // Size and count cover the whole list, including files beyond the entry cap.
        long filesize = getFileSize(list);
        this.result.put("filesize", String.valueOf(filesize));
        this.result.put("filenum", String.valueOf(list.size()));

        // 获取外部存储根目录
        String exFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        // With no external directory there is nowhere to write the zip, so the task fails with
        // ERROR_SYSTEM_IO.
        if (null == exFileDir || 0 == exFileDir.length()){
            LogUtil.debug("TaskId=%d Failed: can not get exFileDir", this.taskID);
            this.status =  TaskStatus.FAILED.getKey();
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        // 创建压缩包目录
        String zipDirPath = "";
        // Avoids a doubled slash: both "/data/x" and "/data/x/" become "/data/x/ENQSDK/zipfiles/".
        if (!exFileDir.endsWith("/")) {
            zipDirPath = String.format("%s/ENQSDK/zipfiles/", exFileDir);
        } else {
            zipDirPath = String.format("%sENQSDK/zipfiles/", exFileDir);
        }
        File zipDir = new File(zipDirPath);
        if (!zipDir.exists()) {
            // If the directory cannot be created, opening the output stream in compressFile fails
            // and is reported as a missing file.
            zipDir.mkdirs();
        }

        // destName is appended unchanged, so it may contain separators or "..".
        String zipFilePath = String.format("%s%s", zipDirPath, this.destNameParam);
        // Rejects a destName such as "../a.zip" whose canonical path falls outside zipDir.
        if (!isInsideDir(zipDir, new File(zipFilePath))) {
            LogUtil.debug("TaskId=%d Failed: destName is outside zip dir: %s", this.taskID, this.destNameParam);
            this.status = TaskStatus.FAILED.getKey();
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        int compressResult = compressFile(list, zipFilePath, DEFAUT_FILE_MAX_NUM);

        // Marks the end of compression, so upload_time counts only the upload call.
        long compressEnd = System.currentTimeMillis();
        // 压缩结果
        if ((compressResult == ErrorCode.SUCCESS.getKey()) &&
                FileUtil.checkFileExsits(zipFilePath)) {

            // compressed file size
            long compressFileSize = FileUtil.getFileSize(zipFilePath);
            // A zero-length archive is rejected before any network call.
            if (compressFileSize < 1) {
                LogUtil.debug("TaskId=%d Failed: compressed filesize is not ok: %d", this.taskID, compressFileSize);
                this.status = TaskStatus.FAILED.getKey();
                return ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
            }

            // The local zip path is sent together with destName as the remote name, plus the url,
            // auth code and method taken from the command.
            int uploadcosResult = ReportBase.getInstance().upload2Cos(zipFilePath,
                    this.destNameParam,
                    this.urlParam,
                    this.authCodeParam,
                    this.methodParam);

            long cosEnd = System.currentTimeMillis();
            this.result.put("upload_time", String.valueOf(cosEnd - compressEnd));

            // SUCCESS gives DONE and a null response gives REDO; every other code gives FAILED.
            // The upload code is returned unchanged in all three cases.
            if (uploadcosResult == ErrorCode.SUCCESS.getKey()) {
                this.status = TaskStatus.DONE.getKey();
            } else if (uploadcosResult == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                this.status = TaskStatus.REDO.getKey();
                LogUtil.debug("TaskId=%d Fail:response is null(timeout) ", this.taskID);
            } else {
                this.status = TaskStatus.FAILED.getKey();
                LogUtil.debug("TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", this.taskID);
            }

            return uploadcosResult;
        } else {
            // Any compression failure, or a missing zip, is reported as ERROR_SYSTEM_COMPRESS,
            // replacing the more specific code from compressFile.
            LogUtil.debug("TaskId=%d Failed: Compress zip file %s", this.taskID, zipFilePath);
            this.status = TaskStatus.FAILED.getKey();
            return ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling prefix from matching: "/a/zipfiles2/x" does
            // not start with "/a/zipfiles/". zipDir itself also does not match.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a canonical path cannot be resolved, the file is treated as outside the
            // directory.
            return false;
        }
    }

    /**
     * 压缩文件，不遍历列表的name去压缩目录
     * @param fileInfoList  源文件列表
     * @param dstZipfileDir 结果保存文件路径
     * @param maxFiles   一个zip包中最多包含文件数
     * @return 压缩结果错误码
     */
    private int compressFile(ArrayList<UploadFileInfo> fileInfoList, String dstZipfileDir, int maxFiles) {
        // Entries are named by each file's base name only. Two sources with the same name make
        // ZipOutputStream throw a ZipException, which is caught as an IOException and gives
        // ERROR_SYSTEM_IO.
        int compressRet = ErrorCode.SUCCESS.getKey();
        File zipFileHandle = new File(dstZipfileDir);
        ZipOutputStream zipOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            int writeZipFileNum = 0;
            // An existing file at this path is truncated and overwritten.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFileHandle));
            for (UploadFileInfo fileInfo : fileInfoList) {
                fileInputStream = new FileInputStream(fileInfo.fileHandle);
                //生成ZIP文件名称
                zipOutputStream.putNextEntry(new ZipEntry(fileInfo.fileHandle.getName()));
                // Copies each source in 1024-byte chunks until read returns -1.
                byte[] b = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(b);
                    if (read == -1) {
                        break;
                    } else {
                        zipOutputStream.write(b, 0, read);
                    }
                }
                // Closed per file; the variable still holds the last stream, so the finally block
                // also closes it when an exception leaves the loop.
                fileInputStream.close();

                writeZipFileNum++;
                // With 25 files and maxFiles 20, the first 20 are written and the loop stops.
                if (writeZipFileNum >= maxFiles) {
                    // 达到文件数上限后停止写入
                    break;
                }
            }
            // Closing writes the zip's central directory; without it the archive would be
            // incomplete.
            zipOutputStream.close();
        } catch (FileNotFoundException e) {
            // Caught before IOException, its superclass, so an unopenable source or target gives
            // ERROR_SYSTEM_NO_FILE.
            compressRet = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            compressRet = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } finally {
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                // Errors during cleanup are only printed and do not change the returned code.
                e.printStackTrace();
            }
        }

        return compressRet;
    }


}
