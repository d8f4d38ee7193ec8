/*
 * Runs a remote file-transfer command: it collects local files selected by a path, zips them into
 * the app's external files directory, uploads the archive through ReportBase, and fills the result
 * map with telemetry. checkParamValid copies, checks and defaults values from the data map into
 * the Param fields that executeTask reads, so it has to run first or those fields keep their empty
 * defaults. When the path selects several files, executeTask does not upload anything itself; it
 * queues one new TransferFileTask per file through TransceiverManager, each with a single file
 * path, its own auth code and a numbered destination name. A single file is size-checked,
 * compressed, size-checked again and uploaded, and the upload's error code decides between DONE,
 * REDO and FAILED.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransferFileTask extends TNetCommandTask {

    /**
     * Source selector from data "logPath": a file, a directory, or a directory followed by a
     * file-name regex; relative values are resolved under the external files directory.
     */
    private String logPathParam = "";

    private String authCodeParam = "";

    /**
     * Auth codes joined by ";;" for the per-file child tasks; segment 0 is never used, and segment
     * n is given to the n-th file.
     */
    private String authCodesParam = "";

    private String urlParam = "";

    private String destNameParam = "";

    private String methodParam = "";

    /**
     * Set by checkParamValid to a value from 1 to 10; it caps both how many child tasks are queued
     * and how many entries compressFile writes.
     */
    private int maxFileNumParam = 0;

    /**
     * Byte limit on the source file size, at most 104857600 (100 MiB).
     */
    private long maxFileSizeParam = 0;

    /**
     * msgIn is copied into a new map, so the defaults that checkParamValid later writes into data
     * do not reach the caller's map. Every result key is seeded with an empty string, so a report
     * has the full key set even after an early failure.
     */
    public TransferFileTask(String nameIn, long taskIDIn, String typeIn, Map<String, String> msgIn, String taskSceneIn) {
        name = nameIn;
        taskScene = taskSceneIn;
        taskID = taskIDIn;
        type = typeIn;
        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(msgIn);
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        // A fresh id per instance, so each queued child task reports its own event id.
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", nameIn);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {

        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
        try {
            // Runs before the result fields are filled, so a rejected path leaves filename,
            // client_path and server_path empty in the report.
            if (!checkFileGDPR(logPathParam)) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: checkFileGDPR fail", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return;
            }

            result.put("filename", data.get("logPath"));
            result.put("client_path", data.get("logPath"));
            result.put("server_path", data.get("destName"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);


            // The task type must appear in the control config's released function list; this
            // branch sets errorCode only.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            String logPath = logPathParam;
            // A relative value such as "logs/a.txt" becomes "<exFileDir>/logs/a.txt".
            if (!logPath.startsWith("/")) {
                logPath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + logPath;
            }

            ArrayList<UploadFileInfo> listSrcFile = getFileListOrderByTimeDesc(logPath);
            if (listSrcFile.size() != 0) {
                if (listSrcFile.size() > 1) {

                    // Several matching files: queue one single-file task per file, each with its own auth code
                    String[] arrAuthCodes = authCodesParam.split(";;");
                    // Needs at least maxFileNum + 1 segments because segment 0 is skipped.
                    // Example: maxFileNum 3 and "x;;a;;b;;c" give 4 segments, 3 >= 3 passes, and
                    // the files get a, b and c. String.split drops trailing empty segments, so
                    // "x;;a;;" counts as only 2.
                    if ((arrAuthCodes.length - 1) < maxFileNumParam) {
                        LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: maxFileNum=%d,authcode.size=%d", taskID, maxFileNumParam, arrAuthCodes.length));
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        return;
                    }
                    for (int num = 0; num < listSrcFile.size() && num < maxFileNumParam; num++) {
                        String srcFilePath = listSrcFile.get(num).fileHandle.getPath();
                        // Offset by one: the first file (num 0) takes segment 1.
                        String upAuthCode = arrAuthCodes[(num + 1)];
                        // With destName "dump.zip", the files are named "dump.zip_1", "dump.zip_2"
                        // and so on.
                        String upDestName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, (num + 1));
                        HashMap<String, String> newMsg = new HashMap<>(data);
                        newMsg.put("authCode", upAuthCode);
                        newMsg.put("destName", upDestName);
                        newMsg.put("logPath", srcFilePath);
                        // The child receives a copy of data that includes the defaults already
                        // written by checkParamValid, so its own check sees the same url, method,
                        // authCodes and limits. Its logPath names one existing file, so the child
                        // takes the single-file branch.
                        TransceiverManager.getInstance().addTaskList(1, new TransferFileTask(name, taskID, "log", newMsg, taskScene));
                        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d add task: logPath=%s,destName=%s", taskID, srcFilePath, upDestName));
                    }
                    // The parent is DONE once the children are queued; the uploads happen in the
                    // children.
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                    return;
                } else {
                    // Only one file is in the list, so this is that file's size. An empty file
                    // gives 0 and fails the lower bound below.
                    long fileSize = getFileSize(listSrcFile, maxFileNumParam);
                    result.put("filesize", String.valueOf(fileSize));
                    if (fileSize > maxFileSizeParam || fileSize < 1) {
                        LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: Src fileSize is not ok: %d", taskID, fileSize));
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                        return;
                    }
                }
            } else {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: Get src filelist is empty", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }

            String sdkPath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            if (sdkPath == null || sdkPath.length() == 0) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: can not get exFileDir", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            // Gives "<sdkPath>/ENQSDK/zipfiles/" whether or not sdkPath ends with a slash.
            String destDirectory = "";
            if (!sdkPath.endsWith("/")) {
                destDirectory = String.format("%s/ENQSDK/zipfiles/", sdkPath);
            } else {
                destDirectory = String.format("%sENQSDK/zipfiles/", sdkPath);
            }

            File zipFilesPath = new File(destDirectory);
            if (!zipFilesPath.exists()) {
                // The mkdirs result is only logged; if it fails, the problem shows up later when
                // the zip cannot be written.
                LogUtil.v("TGPATask_Task", String.valueOf(zipFilesPath.mkdirs()));
            }

            // From here on destDirectory holds the full zip file path, not a directory.
            destDirectory = String.format("%s%s", destDirectory, destNameParam);
            // Resolves both paths canonically, so a destName such as "../x" that escapes zipfiles
            // is rejected before anything is written.
            if (!isInsideDirectory(zipFilesPath, new File(destDirectory))) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: destName is not ok: %s", taskID, destNameParam));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            errorCode = compressFile(listSrcFile, destDirectory, maxFileNumParam);
            long afterCompressTime = System.currentTimeMillis();
            LogUtil.v("TGPATask_Task", String.valueOf(afterCompressTime));
            // Both the error code and the zip file's existence are checked, because compressFile
            // reports success when the list yields no entries.
            if (errorCode != ErrorCode.SUCCESS.getKey() || !FileUtil.checkFileExsits(destDirectory)) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: Compress zip file %s", taskID, destDirectory));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                return;
            }

            long zipFileSize = FileUtil.getFileSize(destDirectory);
            // The archive must be 1 byte to 20971520 bytes (20 MiB), a limit separate from
            // maxFileSizeParam.
            if (zipFileSize > 20971520L || zipFileSize < 1) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: compressed filesize is not ok: %d", taskID, zipFileSize));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            // The archive is uploaded under destNameParam, using the url, auth code and method
            // taken from the parameters.
            errorCode = ReportBase.getInstance().upload2Cos(destDirectory, destNameParam, urlParam, authCodeParam, methodParam);
            long afterUploadTime = System.currentTimeMillis();
            // Measured from afterCompressTime, so it includes the archive size check as well as
            // the upload.
            result.put("upload_time", String.valueOf(afterUploadTime - afterCompressTime));
            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                status = TaskStatus.DONE.getKey();
            } else if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                status = TaskStatus.REDO.getKey();
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:response is null(timeout) ", taskID));
            } else {
                status = TaskStatus.FAILED.getKey();
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", taskID));
            }
        } catch (Exception e) {
            // Any unexpected exception, including one from the canonical-path check, ends as
            // FAILED with the unknown-failure code.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            // Runs on every return above as well, so event_code and event_total_time are always
            // recorded.
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End ", taskID));
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - startTimeStamp));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Only the presence of the "type" key is checked; its value may be null or empty.
        if (null == data)
            return false;
        if (!data.containsKey("type"))
            return false;
        // Each required string (logPath, authCode, authCodes, url, destName) must be present,
        // non-null and non-empty, and is then cached in its field.
        if (!(data.containsKey("logPath") && null != data.get("logPath") && data.get("logPath").length() >= 1))
            return false;
        else
            logPathParam = data.get("logPath");
        if (!(data.containsKey("authCode") && null != data.get("authCode") && data.get("authCode").length() >= 1))
            return false;
        else
            authCodeParam = data.get("authCode");
        if (!(data.containsKey("authCodes") && null != data.get("authCodes") && data.get("authCodes").length() >= 1))
            return false;
        else
            authCodesParam = data.get("authCodes");
        if (!(data.containsKey("url") && null != data.get("url") && data.get("url").length() >= 1))
            return false;
        else
            urlParam = data.get("url");
        if (!(data.containsKey("destName") && null != data.get("destName") && data.get("destName").length() >= 1))
            return false;
        else
            destNameParam = data.get("destName");
        // Defaults are written back into data so that child tasks built from a copy of data
        // inherit them.
        if (!data.containsKey("bucket") || null == data.get("bucket") || (data.get("bucket").length()) < 1) {
            data.put("bucket", "transceivertool");
        }
        if (!data.containsKey("method") || null == data.get("method") || (data.get("method").length()) < 1) {
            data.put("method", "tdm-binary");
        }
        methodParam = data.get("method");
        try {
            // A missing value makes parseInt(null) throw NumberFormatException, so it falls back
            // to 10 like any unparsable value. "25" is replaced by 10, and "3" is kept.
            int maxFileNum = Integer.parseInt(data.get("maxFileNum"));
            if (maxFileNum < 1 || maxFileNum > 10) {
                data.put("maxFileNum", String.valueOf(10));
                maxFileNumParam = 10;
            } else {
                maxFileNumParam = maxFileNum;
            }
        } catch (Exception e) {
            data.put("maxFileNum", String.valueOf(10));
            maxFileNumParam = 10;
        }
        try {
            // Parsed as an int, so text beyond int range throws and falls back to 104857600. An
            // in-range value such as "200000000" is above the cap and is also replaced.
            long maxFileSize = Integer.parseInt(data.get("maxFileSize"));
            if (maxFileSize < 1 || maxFileSize > 104857600) {
                data.put("maxFileSize", String.valueOf(104857600));
                maxFileSizeParam = 104857600;
            } else {
                maxFileSizeParam = maxFileSize;
            }
        } catch (Exception e) {
            data.put("maxFileSize", String.valueOf(104857600));
            maxFileSizeParam = 104857600;
        }
        // Only a missing or null value is replaced; an empty string is kept.
        if (!data.containsKey("sensitiveInfo") || null == data.get("sensitiveInfo")) {
            data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * Prefix check on canonical paths; the file has to lie strictly below dir.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The separator keeps a sibling from matching. With base "/a/zipfiles/", the path
        // "/a/zipfiles2/x" does not pass the prefix test.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Sums fileSize over the first maxFileNum entries of the list.
     */
    private long getFileSize(ArrayList<UploadFileInfo> listFileInfo, int maxFileNum) {
        long fileSize = 0;
        // Outside 1 to 10 it returns 0, which executeTask treats as a size failure.
        if (maxFileNum >= 1 && maxFileNum <= 10) {
            int file_i = 0;
            for (UploadFileInfo fileInfo : listFileInfo) {
                if (file_i < maxFileNum) {
                    fileSize += fileInfo.fileSize;
                    file_i++;
                } else {
                    break;
                }
            }
        }
        return fileSize;
    }

    /**
     * Writes the files in list order into one zip at destFile and returns an ErrorCode key.
     */
    private int compressFile(
            ArrayList<UploadFileInfo> fileList,
            String destFile,
            int maxFileNum) {
        int res = ErrorCode.SUCCESS.getKey();
        File zip_file = new File(destFile);
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zip_file));
            int file_i = 0;
            for (UploadFileInfo src_fileInfo : fileList) {
                fis = new FileInputStream(src_fileInfo.fileHandle);
                // Entries use only the file name, with no directory part.
                zos.putNextEntry(new ZipEntry(src_fileInfo.fileHandle.getName()));
                int len;
                byte[] buffer = new byte[1024];
                while ((len = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                fis.close();
                // Stops after maxFileNum entries. With maxFileNum 2 and five files, only the first
                // two in list order are zipped.
                if (++file_i < maxFileNum) {
                    continue;
                } else {
                    break;
                }
            }
            zos.close();
        } catch (FileNotFoundException e) {
            res = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            res = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } finally {
            // On the error path the streams are still open, so they are closed here.
            try {
                if (zos != null) {
                    zos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns regular files for a path in descending natural order of UploadFileInfo; an empty
     * list means nothing matched.
     */
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String path) {
        final String SEPARATOR = "/";
        ArrayList<UploadFileInfo> list = new ArrayList<UploadFileInfo>();

        // Strips one trailing slash so "/dir/" is looked up as "/dir".
        if (path != null && path.endsWith(SEPARATOR)) {
            path = path.substring(0, path.length() - 1);
        }

        if (FileUtil.checkFileExsits(path)) {
            File file = new File(path);
            if (file.isFile()) {
                list.add(new UploadFileInfo(file));
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error. Only direct children are taken;
                // subdirectories are not searched.
                File[] fileArray = file.listFiles();
                if (fileArray == null) {
                    return list;
                }
                for (File item : fileArray) {
                    if (item.isFile()) {
                        list.add(new UploadFileInfo(item));
                    }
                }
            }
        } else {
            // Last path segment is treated as a regex for file names in its parent directory
            String[] arrDir = path.split("/");
            // Requires a parent directory below root. "/data/app.*\\.log" splits into "", "data"
            // and the pattern (3 parts); "/app.*" gives only 2 and yields an empty list.
            if (arrDir.length < 3) {
                return list;
            }
            String strReg = arrDir[(arrDir.length - 1)];
            Pattern filePattern;
            try {
                // An invalid regex returns an empty list, which executeTask reports as an empty
                // file list.
                filePattern = Pattern.compile(strReg);
            } catch (Exception e) {
                e.printStackTrace();
                return list;
            }
            StringBuilder strDir = new StringBuilder();
            // Rebuilds the parent as an absolute path from its non-empty segments, so
            // "/data/logs/x" gives "/data/logs".
            for (int i = 0; i < arrDir.length - 1; i++) {
                if (arrDir[i].length() > 0) {
                    strDir.append("/");
                    strDir.append(arrDir[i]);
                }
            }
            File file = new File(strDir.toString());
            if (file.isFile()) {
                list.add(new UploadFileInfo(file));
            } else if (file.isDirectory()) {
                File[] fileArray = file.listFiles();
                if (fileArray == null) {
                    return list;
                }
                for (File item : fileArray) {
                    // matches() requires the whole file name to fit the pattern, not just part of
                    // it.
                    if (item.isFile() && filePattern.matcher(item.getName()).matches()) {
                        list.add(new UploadFileInfo(item));
                    }
                }
            }
            // Reversed after sorting, so the list is in descending order, and the first entries
            // are the ones kept by the maxFileNum caps.
            Collections.sort(list);
            Collections.reverse(list);
            return list;
        }

        Collections.sort(list);
        Collections.reverse(list);
        return list;
    }

    /**
     * Gatekeeper for logPath, run before any file access.
     */
    private boolean checkFileGDPR(String path) {
        final String SEPARATOR = "/";
        String sdkFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packName = TransceiverManager.getInstance().getAppContext().getPackageName();
        // If the external files dir or the package name is unavailable, every path is refused.
        if (sdkFileDir == null || sdkFileDir.length() == 0 || packName == null || packName.length() == 0) {
            return false;
        }
        // Rejects any "..", even inside a name such as "a..b".
        if (path.contains("..")) {
            return false;
        }
        if (path.startsWith(SEPARATOR)) {
            // An absolute path must pass FileUtil.isInDirNamed against the app's package name.
            return FileUtil.isInDirNamed(path, packName);
        } else {
            // A relative path is accepted because executeTask resolves it under the external files
            // directory.
            return true;
        }
    }

}
