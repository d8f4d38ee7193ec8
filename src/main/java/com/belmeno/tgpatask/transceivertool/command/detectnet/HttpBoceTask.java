/*
 * Runs one HTTP range-download probe and records its measurements as string fields in the
 * inherited result map. checkParamValid must run first: it validates the request map and copies
 * method, md5, url, byte range, headers and optional fields into this task's fields. executeTask
 * then checks the feature switch, the host whitelist and the range length, builds headers from the
 * headInfo JSON, and calls getPartRange or postPartRange. Those helpers write DNS, connect and
 * download times, the response code and server details into result. executeTask hashes the
 * returned bytes only for a 206 reply, and its finally block always stores event_code and the
 * total elapsed time.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task state is split across inherited fields (data, result, status, errorCode) shared by
 * executeTask and the two request helpers, which write directly into result rather than returning
 * their measurements.
 */
public class HttpBoceTask extends TNetCommandTask {

    /**
     * These parameter fields keep their empty or zero defaults until checkParamValid succeeds, so
     * executeTask relies on that call having returned true.
     */
    private String methodParam = "";
    private String md5Param = "";
    private String urlParam = "";
    private String headInfoParam = "";
    private String extraInfoParam = "";
    private String srcFileTotalParam = "";
    private String srcNwsInfoParam = "";

    /**
     * Both bounds are inclusive byte offsets, each checked to lie in 0..1000000 by
     * checkParamValid.
     */
    private int rangeStartParam = 0;
    private int rangeEndParam = 0;
    private String sensitiveInfoParam = "";

    /**
     * The incoming map is copied so that checkParamValid can add default keys without changing the
     * caller's map.
     */
    public HttpBoceTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();
        // Every reported key is seeded with "" here so the result always carries the same key set,
        // even when executeTask returns early or throws.
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", this.name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain_url", "");

        this.result.put("file_range", "");
        this.result.put("method", "");
        this.result.put("src_md5", "");
        this.result.put("src_filesize", "");
        this.result.put("src_filetotal", "");
        this.result.put("src_nwsinfo", "");

        this.result.put("dst_md5", "");
        this.result.put("dst_filesize", "");
        this.result.put("dst_location", "");
        this.result.put("dst_filetotal", "");
        this.result.put("dst_nwsinfo", "");

        this.result.put("dns_resolve_time", "");
        this.result.put("connect_time", "");
        this.result.put("download_time", "");
        this.result.put("dst_httpcode", "");

        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // Captured before any check so that event_total_time in the finally block covers rejected
        // and failed runs as well.
        long taskStartTimeStamp = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID,
                this.data.toString(), taskStartTimeStamp));

        try {
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("server_addr", "");
            this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
            this.result.put("domain_url", urlParam);
            // The range is echoed as the raw parameters, e.g. rangeStart 0 and rangeEnd 1023 give
            // "0-1023".
            this.result.put("file_range", String.format(Locale.ENGLISH, "%d-%d", rangeStartParam, rangeEndParam));
            this.result.put("method", methodParam);
            this.result.put("src_md5", md5Param);

            // The size counts both ends of the inclusive range: 0 to 1023 gives 1024.
            this.result.put("src_filesize", String.valueOf(rangeEndParam - rangeStartParam + 1));
            this.result.put("src_filetotal", srcFileTotalParam);
            this.result.put("src_nwsinfo", srcNwsInfoParam);

            this.result.put("dst_md5", "");
            this.result.put("dst_filesize", "");
            this.result.put("dst_location", "");
            this.result.put("dst_filetotal", "");
            this.result.put("dst_nwsinfo", "");

            // sensitiveInfoParam is a comma-separated list passed to SensitiveInfoMaganer, and
            // every entry it returns is merged into result, replacing any key of the same name.
            this.result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

            this.result.put("dns_resolve_time", "");
            this.result.put("connect_time", "");
            this.result.put("download_time", "");

            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);

            // The task is gated by its type against the released function list; the early return
            // still passes through finally, so event_code reports ERROR_CONFIG_FUNC_CLOSE.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", this.name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            // only hosts on the whitelist may be probed
            String host_ = new URL(urlParam).getHost();
            // A malformed urlParam makes new URL throw before this check, and the outer catch then
            // reports ERROR_TASK_FAIL_UNKNOWN.
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(host_)) {
                LogUtil.e("TGPATask_Task", String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", this.taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }

            // requested range length must lie within 0..999999
            long rangecache = rangeEndParam - rangeStartParam;
            // The difference is one less than the byte count, so start 0 and end 999999 pass with
            // 1000000 bytes, while start 0 and end 1000000 are rejected; reversed bounds give a
            // negative value and are rejected too.
            if (rangecache < 0 || rangecache > 999999) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: response range error", this.taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // Invalid headInfo JSON is only logged, so the request goes out with whatever headers
            // were parsed before the error.
            HashMap<String, String> headerCache = generateHeaderMap(headInfoParam);
            // "-1" is reported unless a 206 Partial Content reply was received.
            String dst_md5 = "-1";
            // The method match is case-insensitive, so "GET" and "Get" both select the GET path.
            if (methodParam.compareToIgnoreCase("get") == 0) {
                byte[] recBytes = getPartRange(urlParam, rangeStartParam, rangeEndParam, headerCache);
                // If the helper failed before reading the status, dst_httpcode is still the ""
                // seeded in the constructor, the comparison fails and dst_md5 stays "-1"; the hash
                // covers the whole buffer, including any zero tail the stream did not fill.
                if ((this.result.get("dst_httpcode").compareToIgnoreCase("206") == 0)) {
                    dst_md5 = CosSigUtil.md5(recBytes);
                }
            } else if (methodParam.compareToIgnoreCase("post") == 0) {
                byte[] recBytes = postPartRange(urlParam, rangeStartParam, rangeEndParam, headerCache, extraInfoParam);
                if ((this.result.get("dst_httpcode").compareToIgnoreCase("206") == 0)) {
                    dst_md5 = CosSigUtil.md5(recBytes);
                }
            } else {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: unsupport method", this.taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            this.result.put("dst_md5", dst_md5);
            // Network type is read again because it may have changed while the request ran.
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);

            // DONE is set whenever a method branch completes, since the helpers catch their own
            // request errors; in the GET path errorCode may still hold ERROR_HTTP_RESP_NULL
            // alongside it.
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Any exception not handled by the helpers, such as a bad URL, ends the task here.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", this.taskID, e.toString()));
        } finally {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End! ", this.taskID));
            // Runs on every exit path, so event_code reflects whatever errorCode was last set,
            // including by the early returns above.
            this.result.put("event_code", String.valueOf(errorCode));

            long taskEndTime = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(taskEndTime - taskStartTimeStamp));
        }
    }

    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        if (!this.data.containsKey("type")) {
            return false;
        }

        if (!this.data.containsKey("method") || this.data.get("method") == null || this.data.get("method").length() < 2) {
            return false;
        } else {
            methodParam = this.data.get("method");
        }

        // Only the length of 32 characters is checked, not that the characters are hexadecimal.
        if (!this.data.containsKey("md5") || this.data.get("md5") == null || this.data.get("md5").length() != 32) {
            return false;
        } else {
            md5Param = this.data.get("md5");
        }

        if (!this.data.containsKey("url") || this.data.get("url") == null || this.data.get("url").length() < 1
                || !(this.data.get("url").toLowerCase().startsWith("http://") || this.data.get("url").toLowerCase().startsWith("https://"))) {
            return false;
        } else {
            urlParam = this.data.get("url");
        }

        try {
            // A missing rangeStart key gives null, which makes parseInt throw; the catch turns
            // that into false.
            int rangeStart_ = Integer.parseInt(this.data.get("rangeStart"));
            if (rangeStart_ > 1000000 || rangeStart_ < 0) {
                return false;
            }
            rangeStartParam = rangeStart_;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            int rangeEnd_ = Integer.parseInt(this.data.get("rangeEnd"));
            if (rangeEnd_ > 1000000 || rangeEnd_ < 0) {
                return false;
            }
            rangeEndParam = rangeEnd_;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // headInfo only has to be present as a key; its contents are parsed later by
        // generateHeaderMap.
        if (!this.data.containsKey("headInfo")) {
            return false;
        } else {
            this.headInfoParam = this.data.get("headInfo");
        }

        // Optional keys missing from the map are written back into data as "" so the copied fields
        // are never left unset.
        if (!this.data.containsKey("extraInfo")) {
            this.data.put("extraInfo", "");
        }
        this.extraInfoParam = this.data.get("extraInfo");

        if (!this.data.containsKey("srcFileTotal")) {
            this.data.put("srcFileTotal", "");
        }
        this.srcFileTotalParam = this.data.get("srcFileTotal");

        if (!this.data.containsKey("srcNwsInfo")) {
            this.data.put("srcNwsInfo", "");
        }
        this.srcNwsInfoParam = this.data.get("srcNwsInfo");

        // Unlike the other optional keys, sensitiveInfo also replaces a null value with "",
        // because executeTask splits it.
        if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
            this.data.put("sensitiveInfo", "");
        }
        this.sensitiveInfoParam = this.data.get("sensitiveInfo");

        return true;
    }

    /**
     * Turns a flat JSON object into header name/value pairs; keys with JSON null values are
     * skipped, and on a JSONException the pairs collected so far are returned.
     */
    private HashMap<String, String> generateHeaderMap(String param) {
        JSONObject json;
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            String key;
            json = new JSONObject(param);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                if (!json.isNull(key)) {
                    hashMap.put(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("TGPATask_Task", e.toString());
        }
        return hashMap;
    }

    /**
     * Downloads the given byte range with a GET request and records timings in the result.
     *
     * @param url         : target http(s) url
     * @param rangeStart  : first byte of the range
     * @param rangeEnd    : last byte of the range
     * @param headerCache : extra request headers
     * @return the bytes read, at most 1000000
     */
    /**
     * Reads until the buffer is full or the stream ends, and returns the bytes read. If the stream
     * ends early, the unfilled part of the buffer stays zero.
     */
    private static int readUpTo(InputStream is, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        // Loops because a single read may return fewer bytes than asked: with a 1024-byte buffer,
        // reads of 600 and then 424 fill it and stop without a further call.
        while (total < buffer.length && (n = is.read(buffer, total, buffer.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    private byte[] getPartRange(String url, int rangeStart, int rangeEnd, HashMap<String, String> headerCache) {
        HttpURLConnection conn = null;
        // Inclusive length with a hard cap of 1000000: rangeStart 100 and rangeEnd 199 allocate
        // 100 bytes.
        int limitLen = rangeEnd - rangeStart + 1;
        if (limitLen > 1000000) {
            limitLen = 1000000;
        }
        byte[] recBytes = new byte[limitLen];
        InputStream is = null;

        try {
            // target link
            URL uRL = new URL(url);

            // dns resolve time
            long dnsStart = System.currentTimeMillis();
            // This lookup exists only to time name resolution; its address is just logged.
            InetAddress inetAddress = InetAddress.getByName(uRL.getHost());
            LogUtil.v("TGPATask_Task", inetAddress.toString());
            long dnsEnd = System.currentTimeMillis();
            this.result.put("dns_resolve_time", String.valueOf(dnsEnd - dnsStart));

            // connect to url
            conn = (HttpURLConnection) uRL.openConnection();
            // Timeouts are 1 s to connect and 3 s per read; expiry throws and lands in the catch
            // below.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(3000);

            // headers from JSONObject
            for (String key : headerCache.keySet()) {
                // Custom headers are applied before Range, so a Range entry in headInfo is
                // replaced by the computed one below.
                conn.setRequestProperty(key, headerCache.get(key));
            }

            // range
            conn.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", rangeStart, rangeEnd));

            // dst ip
            InetAddress inetAddress2 = InetAddress.getByName(conn.getURL().getHost());
            // This lookup runs before connect, so it resolves the same host as the request URL.
            this.result.put("server_addr", inetAddress2.getHostAddress());
            // A colon in the textual address marks IPv6, so the local IPv6 address is reported as
            // the client.
            if (inetAddress2.getHostAddress().contains(":")) {
                this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
            } else {
                this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            }

            // connect to dst ip
            long connectStart = System.currentTimeMillis();
            // Connect time covers only connection setup; the request itself is sent later.
            conn.connect();
            long connectEnd = System.currentTimeMillis();
            this.result.put("connect_time", String.valueOf(connectEnd - connectStart));

            // get content length
            long downloadStart = System.currentTimeMillis();
            LogUtil.v("TGPATask_Task", String.valueOf(downloadStart));
            // Asking for the content length sends the request and waits for the response headers,
            // so this wait counts toward download_time; -1 means the length is unknown.
            int contentlength = conn.getContentLength();
            this.result.put("dst_filesize", String.valueOf(contentlength));

            // dst url
            this.result.put("dst_location", conn.getURL().toExternalForm());

            // http code
            this.result.put("dst_httpcode", String.valueOf(conn.getResponseCode()));

            // range
            if (conn.getHeaderFields().containsKey("content-range")) {
                // Stores the Content-Range value, e.g. "bytes 0-1023/5000", whose part after the
                // slash is the full resource size.
                this.result.put("dst_filetotal", String.valueOf(conn.getHeaderField("content-range")));
            }

            // nws
            if (conn.getHeaderFields().containsKey("x-nws-log-uuid")) {
                // When the reply lacks this header, dst_nwsinfo keeps the "" set earlier.
                this.result.put("dst_nwsinfo", String.valueOf(conn.getHeaderField("x-nws-log-uuid")));
            }

            // download start
            is = new BufferedInputStream(conn.getInputStream());
            // At most the buffer length is read, so a server ignoring Range cannot push more than
            // limitLen bytes into recBytes; the count is only logged.
            LogUtil.v("TGPATask_Task", String.valueOf(readUpTo(is, recBytes)));

            long downloadEnd = System.currentTimeMillis();
            this.result.put("download_time", String.valueOf(downloadEnd - downloadStart));

            is.close();

        } catch (Exception e) {
            LogUtil.e("TGPATask_Task", e.toString());
            // Any failure is marked as ERROR_HTTP_RESP_NULL, yet the buffer is still returned,
            // partly or wholly unfilled.
            this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            try {
                if (is != null) {
                    // Closes the stream when an exception skipped the close above; a second close
                    // on an already closed BufferedInputStream has no effect.
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always returns a buffer of exactly limitLen bytes, whether or not the download
        // succeeded.
        return recBytes;
    }

    /**
     * Sends extraInfo as a POST body requesting the given byte range and records timings in the result.
     *
     * @param url         : target http(s) url
     * @param rangeStart  : first byte of the range
     * @param rangeEnd    : last byte of the range
     * @param headerCache : extra request headers
     * @param extraInfo   : request body
     * @return the bytes read, at most 1000000
     */
    private byte[] postPartRange(String url, int rangeStart, int rangeEnd, HashMap<String, String> headerCache, String extraInfo) {
        HttpURLConnection conn = null;

        // Same inclusive, capped length as in getPartRange.
        int limitLen = rangeEnd - rangeStart + 1;
        if (limitLen > 1000000) {
            limitLen = 1000000;
        }
        byte[] recBytes = new byte[limitLen];
        InputStream is = null;

        try {
            // target link
            URL uRL = new URL(url);

            // dns resolve time
            long dnsStart = System.currentTimeMillis();
            InetAddress inetAddress = InetAddress.getByName(uRL.getHost());
            LogUtil.v("TGPATask_Task", inetAddress.toString());
            long dnsEnd = System.currentTimeMillis();
            this.result.put("dns_resolve_time", String.valueOf(dnsEnd - dnsStart));

            // connect to url
            conn = (HttpURLConnection) uRL.openConnection();
            conn.setConnectTimeout(1000);
            // The read timeout here is 1 s, shorter than the 3 s used for GET.
            conn.setReadTimeout(1000);

            // headers from JSONObject
            for (String key : headerCache.keySet()) {
                conn.setRequestProperty(key, headerCache.get(key));
            }

            // range
            conn.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", rangeStart, rangeEnd));

            // post no cache
            conn.setRequestMethod("POST");
            // doOutput must be enabled before connecting so a request body can be written.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // connect to dst ip
            long connectStart = System.currentTimeMillis();
            conn.connect();
            long connectEnd = System.currentTimeMillis();
            this.result.put("connect_time", String.valueOf(connectEnd - connectStart));

            // download timing starts here
            long downloadStart = System.currentTimeMillis();
            // Download timing starts before the body is written, so download_time includes sending
            // extraInfo.
            LogUtil.v("TGPATask_Task", String.valueOf(downloadStart));

            OutputStream dos = new DataOutputStream(conn.getOutputStream());
            // getBytes uses the platform default charset to encode the body.
            dos.write(extraInfo.getBytes());
            dos.flush();
            dos.close();

            // Reading the content length sends the request and waits for the response headers.
            int contentlength = conn.getContentLength();
            this.result.put("dst_filesize", String.valueOf(contentlength));

            // dst url
            this.result.put("dst_location", conn.getURL().toExternalForm());

            // http code
            this.result.put("dst_httpcode", String.valueOf(conn.getResponseCode()));

            // download start
            is = new BufferedInputStream(conn.getInputStream());
            // The buffer caps the amount read, as in getPartRange.
            LogUtil.v("TGPATask_Task", String.valueOf(readUpTo(is, recBytes)));

            is.close();

            long downloadEnd = System.currentTimeMillis();
            this.result.put("download_time", String.valueOf(downloadEnd - downloadStart));

            // dst host
            InetAddress inetAddress2 = InetAddress.getByName(conn.getURL().getHost());
            // Unlike the GET path, server_addr stores a host name rather than a numeric address,
            // and client_addr keeps the value executeTask set.
            this.result.put("server_addr", inetAddress2.getHostName());

        } catch (Exception e) {
            // Failures are only logged here; if the status code was never read, executeTask sees
            // dst_httpcode as "" and keeps dst_md5 at "-1".
            LogUtil.e("TGPATask_Task", e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the limitLen buffer in every case, filled as far as the stream allowed.
        return recBytes;
    }
}
