package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class TransferFileV2Task extends TNetCommandTask {
    private final static int DEFAUT_TASK_FILE_MAX_NUM = 20;

    private final static long DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE = 80 * 1024 * 1024; //80M
    private final static long DEFAULT_FILE_MODIFY_TIME_INTERVAL = 7 * 24 * 3600 * 1000; //7 days
    private final static int DEFAUT_TOTAL_FILE_MAX_NUM = 100;

    private String urlParam = "";
    private String logPathParam = "";
    private String authCodesParam = "";
    private String destNameParam = "";
    private long startTimeParam = 0;
    private long endTimeParam = 0;
    private int maxFileNumParam = 0;

    public TransferFileV2Task(String name, long taskID, String type, Map<String, String> data,
                              String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;

        this.result = new HashMap<String, String>();
        this.data = new HashMap<String, String>();
        this.data.putAll(data);

        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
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
        try {

            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                    taskID, data.toString(), startTimeStamp));

            ErrorCode nCode = prepare();
            if(nCode != ErrorCode.SUCCESS) {
                status = TaskStatus.FAILED.getKey();
                errorCode = nCode.getKey();
            } else {

                ArrayList<UploadFileInfo> fileList = getUploadFileList(logPathParam, startTimeParam, endTimeParam);
                if(fileList.size() == 0) {
                    LogUtil.debug("TaskId=%d Failed: Get src filelist is empty", taskID);
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                    return;
                }

                if(fileList.size() > DEFAUT_TOTAL_FILE_MAX_NUM) {
                    LogUtil.debug("TaskId=%d Failed: Get src filelist is too large, more then 100.", taskID);
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                    return;
                }

                Collections.sort(fileList, new Comparator<UploadFileInfo>() {
                    @Override
                    public int compare(UploadFileInfo o1, UploadFileInfo o2) {
                        return Long.compare(o2.modifyTime, o1.modifyTime);
                    }
                });

                if (fileList.size() > maxFileNumParam) {
                    fileList.subList(maxFileNumParam, fileList.size()).clear();
                }

                LogUtil.debug("TaskId=%d, all file name: %s.", taskID, UploadFileInfo.getAllFileName(fileList));

                long splitListSize = Math.max(getAllFileSize(fileList) / 10 , DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE);

                ArrayList<UploadFileInfo> tmpList = null;
                String[] authCodes = authCodesParam.split(";;");
                int destNameSuffix = 1;
                long currentSize = 0;
                int index = 0;

                while (index < fileList.size() && destNameSuffix <= authCodes.length - 1)
                {
                    if(tmpList == null) {
                        tmpList = new ArrayList<UploadFileInfo>();
                        currentSize = 0;
                    }

                    UploadFileInfo item = fileList.get(index);
                    if (item.fileSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE) {
                         // file too large, can't compress
                        ArrayList<UploadFileInfo> itemArray = new ArrayList<UploadFileInfo>();
                        itemArray.add(item);

                        String tmpAuth = authCodes[destNameSuffix];
                        String tmpDestName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, destNameSuffix);
                        String tmpLogPath = item.fileHandle.getPath();

                        HashMap<String, String> tmpParam = new HashMap<String, String>(data);
                        tmpParam.put("authCode", tmpAuth);
                        tmpParam.put("destName", tmpDestName);
                        tmpParam.put("logPath", tmpLogPath);

                        TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2SubTask(name, taskID,
                                "log", tmpParam , taskScene, itemArray));
                        LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, tmpLogPath, tmpDestName);
                        destNameSuffix ++;
                        index++;
                    } else {
                        currentSize += item.fileSize;
                        tmpList.add(item);
                        index++;

                        if(currentSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE || tmpList.size() >= DEFAUT_TASK_FILE_MAX_NUM) {
                            //begin dispatch
                            String tmpAuth = authCodes[destNameSuffix];
                            String tmpDestName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, destNameSuffix);
                            String tmpLogPath = logPathParam;

                            HashMap<String, String> tmpParam = new HashMap<String, String>(data);
                            tmpParam.put("authCode", tmpAuth);
                            tmpParam.put("destName", tmpDestName);
                            tmpParam.put("logPath", tmpLogPath);

                            TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2SubTask(name, taskID,
                                    "log", tmpParam , taskScene, tmpList));
                            LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, tmpLogPath, tmpDestName);
                            destNameSuffix ++;
                            tmpList = null;
                        }
                    }
                }

                if(tmpList != null && tmpList.size() > 0 && destNameSuffix < authCodes.length)
                {
                    //begin dispatch
                    String tmpAuth = authCodes[destNameSuffix];
                    String tmpDestName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, destNameSuffix);
                    String tmpLogPath = logPathParam;

                    HashMap<String, String> tmpParam = new HashMap<String, String>(data);
                    tmpParam.put("authCode", tmpAuth);
                    tmpParam.put("destName", tmpDestName);
                    tmpParam.put("logPath", tmpLogPath);

                    TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2SubTask(name, taskID,
                            "log", tmpParam , taskScene, tmpList));
                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, tmpLogPath, tmpDestName);
                }

                status = TaskStatus.DONE.getKey();
                errorCode = ErrorCode.SUCCESS.getKey();
            }
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", taskID, e.toString());
        } finally {
            long endTimeStamp = System.currentTimeMillis();
            long totalSpanTime = endTimeStamp - startTimeStamp;

            LogUtil.debug("TaskId=%d End, total time: %d", taskID, totalSpanTime);
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(totalSpanTime));
        }

    }

    @Override
    public boolean checkParamValid() {
        if (data == null)
            return false;

        if(!data.containsKey("type"))
            return false;

        if (!data.containsKey("logPath") || data.get("logPath") == null
                || data.get("logPath").length() < 1)
            return false;
        else
        {
            String logPathTmp = data.get("logPath");
            if(logPathTmp.startsWith("/"))
                logPathParam = logPathTmp;
            else
                logPathParam = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext())
                        + File.separator + logPathTmp;

            long currentTimeStamp = System.currentTimeMillis();
            try
            {
                if(data.containsKey("endTime"))
                {
                    long endTimeTmp = Long.parseLong(data.get("endTime"));
                    if(endTimeTmp > currentTimeStamp)
                        endTimeParam = currentTimeStamp;
                    else
                        endTimeParam = endTimeTmp;
                }
                else
                    endTimeParam = currentTimeStamp;


                if(data.containsKey("startTime"))
                {
                    long startTimeTmp = Long.parseLong(data.get("startTime"));
                    if(startTimeTmp >= endTimeParam)
                        startTimeParam = endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
                    else
                        startTimeParam = startTimeTmp;
                }
                else
                    startTimeParam = endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
            } catch (Exception e)
            {
                LogUtil.debug("parse start/end time exception!");
            }

            try {
                int maxFileNumTmp = Integer.parseInt(data.get("maxFileNum"));
                if (maxFileNumTmp < 1 || maxFileNumTmp > 10) {
                    data.put("maxFileNum", String.valueOf(DEFAUT_TASK_FILE_MAX_NUM / 2));
                    maxFileNumParam = DEFAUT_TASK_FILE_MAX_NUM / 2;
                } else {
                    maxFileNumParam = maxFileNumTmp;
                }
            } catch (Exception e) {
                data.put("maxFileNum", String.valueOf(DEFAUT_TASK_FILE_MAX_NUM / 2));
                maxFileNumParam = DEFAUT_TASK_FILE_MAX_NUM / 2;
            }

            if (!data.containsKey("authCodes") || data.get("authCodes") == null
                    || data.get("authCodes").length() < 1)
                return false;
            else
                authCodesParam = data.get("authCodes");

            if (!data.containsKey("url") || data.get("url") == null
                    || data.get("url").length() < 1)
                return false;
            else
                urlParam = data.get("url");

            if (!data.containsKey("destName") || data.get("destName") == null
                    || data.get("destName").length() < 1)
                return false;
            else
                destNameParam = data.get("destName");

            if (!data.containsKey("bucket") || data.get("bucket") == null
                    || data.get("bucket").length() < 1)
                data.put("bucket", "transceivertool");

            if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
                data.put("sensitiveInfo","");
            }
        }


        return true;
    }

    private ErrorCode prepare(){
        boolean isFuncAllowedToDo = TransceiverManager.getInstance().getControlConfig().
                getReleaseTaskFuncList().contains(type);
        if (!isFuncAllowedToDo) {
            LogUtil.e("TGPATask_Task", String.format("forbidden task type %s",type));
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        }

        if(!checkFileGDPR(logPathParam))
        {
            LogUtil.debug("TaskId=%d Failed: checkFileGDPR fail", taskID);
            return ErrorCode.ERROR_PRIVATE_FILE;
        }

        // init report info
        result.put("filename", data.get("logPath"));
        result.put("client_path", data.get("logPath"));
        result.put("server_path", data.get("destName"));
        result.put("network_type", TransceiverManager.getInstance().netaccesstype);
        result.put("client_addr", TransceiverManager.getInstance().localIp4);

        return ErrorCode.SUCCESS;
    }

    private long getAllFileSize(ArrayList<UploadFileInfo> fileList) {
        long allFileSize = 0;
        for(UploadFileInfo e : fileList) {
            allFileSize += e.fileSize;
        }
        return allFileSize;
    }

    private ArrayList<UploadFileInfo> getFileList(String filePath, long startTime, long endTime)
    {
        ArrayList<UploadFileInfo> fileList = new ArrayList<>();

        File file = new File(filePath);
        if(file.isFile()) {
            if(checkFileModifyTime(file, startTime, endTime)) {
                fileList.add(new UploadFileInfo(file));
                return fileList;
            }
        } else if(file.isDirectory()) {
            return getFileList(file, null, startTime, endTime);
        }

        return fileList;
    }

    private ArrayList<UploadFileInfo> getFileList(File dirFileHandle, Pattern filenameMode,
                                                 long startTime, long endTime)
    {
        ArrayList<UploadFileInfo> fileList = new ArrayList<>();
        if(dirFileHandle == null || !dirFileHandle.isDirectory()) return fileList;
        File[] files = dirFileHandle.listFiles();

        if(files == null || files.length == 0) return fileList;

        for (File item : files)
        {
            if(!item.isFile()) continue;

            if(checkFileModifyTime(item, startTime, endTime)) {
                if (filenameMode == null)
                    fileList.add(new UploadFileInfo(item));
                else {
                    if (filenameMode.matcher(item.getName()).matches())
                        fileList.add(new UploadFileInfo(item));
                }
            }
        }

        return fileList;
    }

    private boolean checkFileModifyTime(File file, long startTime, long endTime)
    {
        if(file == null) return false;
        long fileModifyTime = file.lastModified();
        return fileModifyTime >= startTime && fileModifyTime <=endTime;
    }

    private ArrayList<UploadFileInfo> getUploadFileList(String path, long startTime, long endTime) {
        if(path != null && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if(FileUtil.checkFileExsits(path)) {
            return getFileList(path, startTime, endTime);
        }

        ArrayList<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();
        int index = path.lastIndexOf("/");

        String filePathWithoutFilename = path.substring(0, index);

        //make sure the parent folder exist
        if(!FileUtil.checkDirExsits(filePathWithoutFilename)) {
            return fileList;
        }

        index = index + 1;
        String filename = path.substring(index, path.length());
        Pattern pattern = null;

        try {
            pattern = Pattern.compile(filename);
        } catch (Exception exp) {
            LogUtil.d("TGPATask_Task","file name compile pattern failed!");
            return fileList;
        }

        File file = new File(filePathWithoutFilename);
        fileList = getFileList(file, pattern, startTime, endTime);

        return fileList;
    }

    private boolean checkFileGDPR(String path)
    {
        String privateFolder = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String appPackageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if(privateFolder == null || privateFolder.length() == 0 ||
                appPackageName == null || appPackageName.length() == 0)
            return false;

        //路径中包含 .. 这样的字符，检查不通过
        if(path.contains(".."))
            return false;

        if(path.startsWith("/")) {
            return FileUtil.isInDirNamed(path, appPackageName);
        }
        else
            return true;
    }
}
