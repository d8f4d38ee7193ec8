/*
 * Captures Android logcat output from one or more log buffers into per-task files, zips that
 * directory and uploads the archive, recording each stage in the result map. executeTask checks
 * the task type and creates the directories, builds one LogcatThread per requested buffer, then
 * starts a background thread. That thread runs startLogCatThread (start the workers, wait up to
 * duration), then uploadFiles (zip and upload), then reportResult. Meanwhile executeTask's finally
 * block waits up to five seconds for every worker to begin running. Workers share threadMap, the
 * two latches, the directory paths and resultBuffer with the task; checkParamValid fills the
 * defaults that later steps parse.
 */
package com.belmeno.tgpatask.transceivertool.command.syslog;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SysLogTask extends TNetCommandTask {

    /**
     * Serves both as the default and as the upper bound for max_size, which workers read as
     * megabytes, so capture per buffer is capped at 1024 MB.
     */
    private static final long maxFileSize = 1024;//最大日志文件大小
    /**
     * Appended to the external files directory, with the taskID after it, to give each task its
     * own log folder.
     */
    private static final String logCatDir = File.separator+"ENQSDK"+File.separator+"logcat/";
    /**
     * Rebuilt in startLogCatThread with one count per worker; each worker counts down as its run
     * ends, so the await there returns early once every capture has stopped.
     */
    private CountDownLatch countDownLatch = null;
    /**
     * Sized to threadMap once workers exist; each worker counts down at the start of run, which
     * lets executeTask confirm that all workers actually started.
     */
    private CountDownLatch countDownLatchAfterCreateThread = null;
    private String logCatDirPath = "";
    private String logCatZipPath = "";
    private String zipFilePath = "";
    /**
     * Keyed by the buffer name, so each buffer gets at most one worker and repeated entries in
     * type_filter are skipped.
     */
    private Map<String,LogcatThread> threadMap;
    private Thread executeThread = null;
    /**
     * A synchronized buffer, because several worker threads append "type:done;" or "type:failed;"
     * to it concurrently.
     */
    private StringBuffer resultBuffer = new StringBuffer();

    /**
     * Constant names are matched against type_filter tokens with valueOf; every value except base
     * is passed to logcat as the -b buffer name.
     */
    private enum LogCatType{
        base("base"), radio("radio"), system("system"),
        events("events"), main("main");

        String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        LogCatType(String value)
        {
            this.value = value;
        }
    };

    /**
     * Copies data into a fresh map so that the defaults checkParamValid adds stay local, and
     * pre-fills every result key so a report always carries the full field set.
     */
    public SysLogTask(String name,long taskID,String type,Map<String,String> data,String taskScene)
    {
        this.taskScene = taskScene;
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(data);
        threadMap = new HashMap<>();
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type",name);
        result.put("network_type","");
        result.put("client_addr","");
        result.put("type_filter", "");
        result.put("duration", "");
        result.put("threads_result","");
        result.put("threads_status","");
        result.put("exec_time","");
        result.put("filename","");
        result.put("filesize","");
        result.put("client_path","");
        result.put("server_path","");
        result.put("upload_time","");
        result.put("event_code","");
        result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        // Used for event_total_time, which the finally block computes before the background thread
        // has finished capturing and uploading.
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID,data.toString(),startTimeStamp));


        try
        {
            this.result.put("duration", data.get("duration"));
            this.result.put("type_filter",data.get("type_filter"));
            this.result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_addr",TransceiverManager.getInstance().localIp4);

            // Task types missing from the release list stop here with ERROR_CONFIG_FUNC_CLOSE and
            // no worker is created.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)){
                LogUtil.e("TGPATask_Task",String.format("forbidden task type %s",this.name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }
            else
            {
                String logCatTmpDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
                // For taskID 42 this gives <external dir>/ENQSDK/logcat/42; it must be set before
                // initLogCatThread because worker constructors read it.
                logCatDirPath = logCatTmpDir + logCatDir + taskID;
                if (!FileUtil.createDirs(logCatDirPath)) {
                    LogUtil.e("TGPATask_Task",
                            "创建任务日志文件夹失败: " + logCatDirPath);
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                } else {
                    // Unlike the log folder, the zip folder has no taskID, so all tasks share it.
                    logCatZipPath = logCatTmpDir+File.separator+"ENQSDK"+File.separator+"logcat/zipFiles/";
                    if (!FileUtil.createDirs(logCatZipPath)) {
                        LogUtil.e("TGPATask_Task",
                                "创建任务日志压缩包文件夹失败: " + logCatZipPath);
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    } else {
                        // Must run before the start latch is created, because the latch count is
                        // taken from threadMap.size().
                        errorCode = initLogCatThread();
                        if (errorCode == ErrorCode.SUCCESS.getKey()) {
                            if(countDownLatchAfterCreateThread == null)
                                countDownLatchAfterCreateThread = new CountDownLatch(threadMap.size());
                            if (executeThread == null)
                            {
                                // Capture and upload run off this thread, so executeTask returns
                                // once worker start-up is confirmed while the report is sent later
                                // from here.
                                executeThread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        errorCode = startLogCatThread();
                                        if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                            status = TaskStatus.DONE.getKey();
                                            LogUtil.i("TGPATask_Task","logcat线程执行完成");
                                        } else {
                                            status = TaskStatus.FAILED.getKey();
                                            LogUtil.i("TGPATask_Task","logcat线程执行失败");
                                        }

                                        // Runs even when capture reported failure; its code
                                        // overwrites errorCode and status, so the upload decides
                                        // the final outcome.
                                        errorCode = uploadFiles();
                                        if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                            status = TaskStatus.DONE.getKey();
                                            LogUtil.i("TGPATask_Task","logcat上传日志完成");
                                            result.put("filename",data.get("logPath"));
                                            result.put("filesize",String.valueOf(FileUtil.getFileSize(zipFilePath)));
                                            result.put("client_path",zipFilePath);
                                            result.put("server_path",data.get("destName"));
                                            result.put("upload_time",DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
                                        } else {
                                            status = TaskStatus.FAILED.getKey();
                                            LogUtil.i("TGPATask_Task","logcat上传日志失败");
                                        }

                                        result.put("threads_status","done");
                                        result.put("threads_result",resultBuffer.toString());
                                        // reportResult is reached only through this background
                                        // path, after every stage has filled its result fields.
                                        reportResult();
                                    }
                                };
                                executeThread.start();
                            }
                        } else {
                            status = TaskStatus.FAILED.getKey();
                            LogUtil.i("TGPATask_Task","执行失败");
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("TGPATask_Task",
                    String.format(Locale.ENGLISH,"TaskId=%d Fail:%s", taskID, e.toString()));
        }
        finally {
            try {
                // With three workers the latch starts at 3 and succeeds only if all three reach
                // run within five seconds; success overwrites status and errorCode. When no latch
                // exists, the else branch keeps the earlier errorCode.
                if(countDownLatchAfterCreateThread != null && countDownLatchAfterCreateThread.await(5, TimeUnit.SECONDS))
                {
                    LogUtil.i("TGPATask_Task","所有子线程已创建");
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                    this.result.put("threads_status","created");
                }
                else
                {
                    LogUtil.w("TGPATask_Task","达到等待超时时间，可能创建子线程失败");
                    status = TaskStatus.FAILED.getKey();
                    if (countDownLatchAfterCreateThread != null)
                        errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_TIMEOUT.getKey();
                    this.result.put("threads_status","failed");
                }
            } catch (InterruptedException e) {
                LogUtil.i("TGPATask_Task","收到中断信号");
                // Interrupts every worker so capture stops when the waiting thread itself is
                // interrupted.
                stop();
            }

            LogUtil.i("TGPATask_Task",
                    String.format(Locale.ENGLISH,"TaskId=%d End ", taskID));

            // Records errorCode as it stands when executeTask ends, which reflects the start-up
            // check rather than the later upload result.
            this.result.put("event_code",String.valueOf(errorCode));
            long endTimeStamp = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(endTimeStamp - startTimeStamp));
        }
    }

    private int initLogCatThread()
    {
        // Expects entries such as "main:ActivityManager;radio", which become main filtered by
        // ActivityManager and radio with an empty filter. The default "base:" splits to ["base"],
        // since split drops trailing empty strings, giving an empty filter.
        String typeFilter = data.get("type_filter");
        String[] temp = typeFilter.split(";");
        for(String param:temp)
        {
            String[] value = param.split(":");
            String type = value[0].trim();
            String filter;
            if(value.length > 1)
                filter = value[1].trim();
            else
                filter = "";
            try {
                // valueOf is case-sensitive and throws for unknown names; the catch below logs the
                // entry and moves on to the next one.
                LogCatType key = LogCatType.valueOf(type);
                if (threadMap.containsKey(key.getValue())) {
                    LogUtil.i("TGPATask_Task",String.format("type[%s]已存在",key.getValue()));
                    continue;
                }

                LogcatThread thread = new LogcatThread(filter,key);
                // Daemon workers do not keep the process alive once other threads end.
                thread.setDaemon(true);
                thread.setName(String.format("enq_log_%s_thread",key.getValue()));
                threadMap.put(key.getValue(),thread);
            } catch (Exception e){
                LogUtil.e("TGPATask_Task",String.format("日志类型[%s]不存在",param));
            }
        }

        // When every entry was unknown or duplicated, no worker exists and the request is rejected
        // as invalid.
        if (threadMap.size()<1)
        {
            return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    private int startLogCatThread()
    {
        if (countDownLatch != null){
            countDownLatch = null;
        }
        // A fresh latch per call, sized to the current worker count, so counts from earlier runs
        // cannot carry over.
        countDownLatch = new CountDownLatch(threadMap.size());

        long startTime = System.currentTimeMillis();

        try
        {
            for (LogcatThread thread:threadMap.values())
            {
                LogUtil.i("TGPATask_Task",String.format("线程[%s]启动",thread.getName()));
                thread.start();
            }

            // Seconds, clamped to 1..3600 by checkParamValid; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            long currentTimeout = Integer.parseInt(data.get("duration"));
            // Returns true as soon as every worker counts down at the end of its run, for example
            // when all hit the size cap; otherwise stop interrupts them after the full duration.
            if (countDownLatch.await(currentTimeout, TimeUnit.SECONDS)) {
                LogUtil.w("TGPATask_Task","所有子线程已停止");
            } else {
                LogUtil.i("TGPATask_Task","达到执行超时时间，主动停止子线程");
                stop();
            }
        }
        catch (InterruptedException e)
        {
            LogUtil.i("TGPATask_Task","收到中断信号");
            stop();
        }

        long execTime = System.currentTimeMillis()-startTime;
        result.put("exec_time",String.valueOf(execTime));

        // Always reports success; capture problems show up only per buffer in resultBuffer.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * One capture worker per buffer; as an inner class it reads the task's paths, data, latches
     * and resultBuffer directly.
     */
    private class LogcatThread extends Thread{
        private String filter;
        private LogCatType type;
        List<String> logCmdList = new ArrayList<>();
        List<String> logClearCmdList = new ArrayList<>();
        String logcatPath = "";
        private final Object lockObject = new Object();

        /**
         * For type radio with filter RIL the command is logcat -b radio -s RIL; base with an empty
         * filter runs plain logcat. The file is <logCatDirPath>/logcat_radio.log.
         */
        LogcatThread(String filter, LogCatType type)
        {
            this.type = type;
            this.filter = filter;
            logCmdList.add("/system/bin/logcat");
            if (type != LogCatType.base) {
                logCmdList.add("-b");
                logCmdList.add(type.getValue());
            }
            if (filter != null && !filter.isEmpty())
            {
                logCmdList.add("-s");
                logCmdList.add(filter);
            }
            logClearCmdList.add("/system/bin/logcat");
            logClearCmdList.add("-c");

            if(logCatDirPath.length()>0) {
                logcatPath = String.format("%s/logcat_%s.log", logCatDirPath,type.getValue());
            }
        }

        @Override
        public void run() {
            super.run();
            // Counts down before any file or process work so the five-second start check in
            // executeTask depends only on the thread starting.
            if(countDownLatchAfterCreateThread != null)
                countDownLatchAfterCreateThread.countDown();

            LogUtil.i("TGPATask_Task",String.format("日志线程[%s]开始执行[type=%s][filter=%s]",this.getName(),type.getValue(),filter));

            // Any earlier file is removed so createNewFile below can return true; if the file
            // still exists, that call returns false and the buffer is reported as failed.
            if(!FileUtil.deleteFile(logcatPath))
            {
                LogUtil.e("TGPATask_Task",String.format("删除文件[%s]失败",logcatPath));
            }

            File logcatFile = new File(logcatPath);
            if(logcatFile.exists()) {
                if (!logcatFile.delete()) {
                    LogUtil.e("TGPATask_Task",String.format("删除文件[%s]失败",logcatPath));
                }
            }

            ProcessBuilder pb = new ProcessBuilder();
            Process logcatprocess = null;
            FileOutputStream fileOutputStream = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                if(logcatFile.createNewFile()) {
                    LogUtil.i("TGPATask_Task",String.format("创建文件[%s]成功",logcatPath));
                    LogUtil.i("TGPATask_Task",String.format("开始采集[%s]日志",this.type.getValue()));
                    fileOutputStream = new FileOutputStream(logcatFile, true);
                    // logcat -c clears the log before capture, and waitFor makes sure the clear
                    // finishes before the reading process starts.
                    Process clearLogCmd = pb.command(logClearCmdList).start();
                    clearLogCmd.waitFor();
                    clearLogCmd.destroy();

                    logcatprocess = pb.command(logCmdList).start();

                    is = logcatprocess.getInputStream();
                    isr = new InputStreamReader(is);

                    reader = new BufferedReader(isr);
                    String log = "";
                    // Converts megabytes to bytes, so a max_size of 5 gives 5 * 1024 * 1024 =
                    // 5242880; a non-numeric value is caught below as NumberFormatException.
                    long maxFileSize = Long.parseLong(data.get("max_size"))*1024*1024;//最大日志文件大小
                    long fileSize = 0;
                    boolean isRead = true;
                    while (true) {
                        // Reads only while ready() reports buffered input, so readLine does not
                        // block indefinitely and the interrupt check is reached regularly.
                        while (!isInterrupted() && reader.ready() && (log = reader.readLine())!=null) {
                            String outline = log + "\n";
                            // Counts encoded bytes, not characters, so the size cap matches what
                            // is written to the file.
                            byte[] data = outline.getBytes();
                            fileOutputStream.write(data);
                            fileSize += data.length;

                            if (fileSize >= maxFileSize) {
                                isRead = false;
                                break;
                            }
                        }

                        // 暂无新日志时短暂等待
                        if (isRead && !reader.ready()) {
                            // Sleeps up to 300 ms when no output is waiting, to avoid a busy loop.
                            // Catching InterruptedException clears the flag, so interrupt() sets
                            // it again for the exit check below.
                            synchronized (lockObject) {
                                try {
                                    lockObject.wait(300);
                                } catch (InterruptedException e) {
                                    interrupt();
                                }
                            }
                        }

                        // Exits either after an interrupt from stop() or after the size cap was
                        // reached.
                        if (isInterrupted() || !isRead)
                        {
                            break;
                        }
                    }

                    LogUtil.i("TGPATask_Task",String.format("停止采集[%s]日志",this.type.getValue()));
                    // Both normal exits, interruption and size cap, are reported as done.
                    resultBuffer.append(String.format("%s:done;",type.getValue()));
                }
                else
                {
                    LogUtil.e("TGPATask_Task",String.format("创建文件[%s]失败",logcatPath));
                    resultBuffer.append(String.format("%s:failed;",type.getValue()));
                }
            }
            catch (IOException e)
            {
                LogUtil.e("TGPATask_Task",String.format("创建文件[%s]失败",logcatPath));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
            }
            catch (InterruptedException e)
            {
                LogUtil.e("TGPATask_Task",String.format("线程[%s]被中断",getName()));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
            }
            catch (NumberFormatException e)
            {
                LogUtil.e("TGPATask_Task",String.format("线程[%s]获取最大值失败",getName()));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
            }
            finally {
                // Closes the process stream, ends the logcat process and closes the file on every
                // path, including the error paths above.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (logcatprocess != null)
                {
                    logcatprocess.destroy();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogUtil.i("TGPATask_Task",String.format("日志线程[%s]结束执行[type=%s][filter=%s]",this.getName(),type.getValue(),filter));

            // Counts down after cleanup, so startLogCatThread's wait ends only after this worker's
            // file is closed.
            if(countDownLatch != null)
                countDownLatch.countDown();
        }
    }

    /**
     * Compresses the task folder, then passes the archive with destName, url, authCode and method
     * to upload2Cos and returns its code; a failed compression gives ERROR_SYSTEM_IO without an
     * upload attempt.
     */
    public int uploadFiles()
    {
        int endCode = ErrorCode.SUCCESS.getKey();
        boolean compressResult = zipFiles();
        if(compressResult)
        {
            String destName = data.get("destName");
            String authCode = data.get("authCode");
            String method = data.get("method");
            endCode = ReportBase.getInstance().upload2Cos(zipFilePath,destName,data.get("url"),authCode,method);
        }
        else
        {
            endCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
            LogUtil.e("TGPATask_Task","生成压缩文件失败");
        }

        return endCode;
    }

    private boolean zipFiles()
    {
        File dirFile = new File(logCatDirPath);
        File zipFile = new File(logCatZipPath);
        if(dirFile.exists() && zipFile.exists())
        {
            String destName = data.get("destName");
            // Rejects names that resolve outside the zip folder, such as "../x.zip", whose
            // canonical path leaves that folder.
            if (destName == null || !isInsideDir(zipFile, new File(logCatZipPath + destName)))
            {
                LogUtil.e("TGPATask_Task",String.format("压缩文件名[%s]无效",destName));
                return false;
            }
            zipFilePath = logCatZipPath+destName;
            // zipFilePath is set only here and is later read for the result's filesize and
            // client_path.
            return FileUtil.compress(logCatDirPath,zipFilePath);
        }
        return false;
    }

    /**
     * The trailing separator means that, for base "/d/zipFiles/", a sibling such as
     * "/d/zipFilesX/a" fails, and so does the folder itself, since "/d/zipFiles" lacks the
     * separator. A failure to resolve a canonical path also returns false.
     */
    private static boolean isInsideDir(File dir, File target)
    {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Interrupts each worker, then empties threadMap, so a second call does nothing.
     */
    public void stop() {
        if (threadMap.size()<1)
            return;
        for (LogcatThread thread:threadMap.values())
        {
            if(thread != null)
                thread.interrupt();
        }
        threadMap.clear();
    }

    /**
     * Fails only when authCode, url or destName is missing or empty; otherwise it fills defaults
     * (tdm-binary, base:, 3600, 1024). It resets max_size 0 or 2048 to 1024 and duration 7200 to
     * 3600, and adds sensitiveInfo when absent. A non-numeric max_size or duration throws
     * NumberFormatException out of this method.
     */
    @Override
    public boolean checkParamValid() {
        if(data == null)
            return false;
        if(!(data.containsKey("authCode") && data.get("authCode")!= null&&data.get("authCode").length()>=1))
            return false;
        if(!(data.containsKey("url") && data.get("url")!= null&&data.get("url").length()>=1))
            return false;
        if(!(data.containsKey("destName") && data.get("destName")!= null&&data.get("destName").length()>=1))
            return false;

        if(!(data.containsKey("method") && data.get("method")!= null&&data.get("method").length()>=1))
            data.put("method", "tdm-binary");
        if(!(data.containsKey("type_filter") && data.get("type_filter")!= null&&data.get("type_filter").length()>=1))
            data.put("type_filter","base:");
        if(!(data.containsKey("duration") && data.get("duration")!= null&&data.get("duration").length()>=1))
            data.put("duration", "3600");
        if(!(data.containsKey("max_size") && data.get("max_size")!= null&&data.get("max_size").length()>=1))
            data.put("max_size", String.valueOf(maxFileSize));

        long maxSize = Long.parseLong(data.get("max_size"));
        if(maxSize < 1 || maxSize > maxFileSize)
            data.put("max_size", String.valueOf(maxFileSize));

        int duration = Integer.parseInt(data.get("duration"));
        if(duration > 3600 || duration < 1)
            data.put("duration", String.valueOf(3600));

        if(!(data.containsKey("sensitiveInfo") && data.get("sensitiveInfo")!= null))
            data.put("sensitiveInfo", "");

        return true;
    }
}
