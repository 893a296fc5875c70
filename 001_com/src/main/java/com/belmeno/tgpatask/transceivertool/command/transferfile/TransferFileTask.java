/*
 * Validates an upload task's parameters, resolves a path or file-name regex to a list of files,
 * and either fans out one child task per file or zips a single file and uploads it through
 * ReportBase.upload2Cos. checkParamValid copies values from the data map into the *Param fields
 * and writes defaults back into the map, and executeTask reads those fields, so checkParamValid
 * has to run first for executeTask to see this task's values. Early in executeTask, checkFileGDPR
 * limits absolute paths to the app's own storage roots, and isInsideDir keeps the zip output
 * inside ENQSDK/zipfiles. Every outcome is written to the inherited status, errorCode and result
 * fields.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransferFileTask extends TNetCommandTask {

    /**
     * The *Param fields keep these empty or zero defaults until checkParamValid fills them from
     * the data map.
     */
    private String logPathParam = "";
    private String authCodeParam = "";
    private String authCodesParam = "";
    private String urlParam = "";
    private String destNameParam = "";
    private String methodParam = "";
    /**
     * Always set to a value in 1..10 by checkParamValid; it caps both the child-task count and the
     * number of files that are summed and zipped.
     */
    private int maxFileNumParam = 0;
    /**
     * A byte limit on the source file size, clamped by checkParamValid to 1..100 MiB (104857600).
     */
    private long maxFileSizeParam = 0;
    private String suffixParam = "";

    /**
     * dataMap is copied into a fresh map, so later default writes by checkParamValid do not touch
     * the caller's map. Every report key is seeded as an empty string, so the result holds each
     * key even when executeTask returns early.
     */
    public TransferFileTask(String name, long lTaskId, String type, Map<String, String> dataMap, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = lTaskId;
        this.type = type;

        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(dataMap);
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(lTaskId));
        // Each instance draws its own UUID, so child tasks created in executeTask share the
        // parent's taskid but report separate event ids.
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

    public void executeTask() {
        // 任务运行时间
        long startTime = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH,
                "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTime));

        try {
            // GDPR文件过滤
            if (!this.checkFileGDPR(this.logPathParam)) {
                // checkFileGDPR returns false for any path containing "..", and for an absolute
                // path outside the app's directories; relative paths pass because they are
                // anchored under the external files dir below.
                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: checkFileGDPR fail", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return;
            }

            // 上报参数补充
            this.result.put("filename", this.data.get("logPath"));
            this.result.put("client_path", this.data.get("logPath"));
            this.result.put("server_path", this.data.get("destName"));
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);

            // 检查任务类型是否开放
            if (!TransceiverManager.getInstance().getControlConfig()
                    .getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            //获取文件列表
            String logPathRegex = logPathParam;
            // add absolute path to logPathRegex if it is relative path
            if (!logPathRegex.startsWith("/")) {
                // For example, "logs/app.txt" becomes "<exFileDir>/logs/app.txt", and an absolute
                // path is used unchanged.
                logPathRegex = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) +
                        File.separator + logPathRegex;
            }
            ArrayList<UploadFileInfo> fileList = getFileListOrderByTimeDesc(logPathRegex);
            // 获取不到文件,不上传
            if (fileList.size() == 0) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Get src filelist is empty", taskID));
                return;
            }
            // With several matches, no upload happens here; instead a child task is queued for
            // each file, up to maxFileNum. Each child carries exactly one file path, so it takes
            // the single-file branch when it runs.
            if (fileList.size() > 1) {
                String[] authCodes = authCodesParam.split(";;");
                // authCodes[0] is never used, so the string needs maxFileNum+1 parts however few
                // files matched. With maxFileNum 3, "x;;a;;b;;c" gives the children a, b and c,
                // while "x;;a;;b" fails.
                if (authCodes.length - 1 >= maxFileNumParam) {
                    for (int i = 0; i < fileList.size() && i < maxFileNumParam; ++i) {
                        String authCodeNew = authCodes[i + 1];
                        String destNameNew;
                        if (null != this.suffixParam && !this.suffixParam.isEmpty()) {
                            // With destName "dump" and suffix ".zip", the second child gets
                            // "dump_2.zip"; without a suffix it gets "dump_2".
                            destNameNew = String.format(Locale.ENGLISH, "%s_%d%s", destNameParam, (i + 1), this.suffixParam);
                        } else {
                            destNameNew = String.format(Locale.ENGLISH, "%s_%d", destNameParam, (i + 1));
                        }
                        String logPathNew = fileList.get(i).fileHandle.getPath();
                        // The child starts from a copy of this task's data, including the defaults
                        // checkParamValid wrote back, and overrides only these three keys.
                        Map<String, String> taskDataNew = new HashMap<>(this.data);
                        taskDataNew.put("authCode", authCodeNew);
                        taskDataNew.put("destName", destNameNew);
                        taskDataNew.put("logPath", logPathNew);
                        TransceiverManager.getInstance().addTaskList(1, new TransferFileTask(
                                this.name, this.taskID, "log", taskDataNew, this.taskScene));
                        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d add task: logPath=%s,destName=%s",
                                taskID, logPathNew, destNameNew));
                    }
                    // The parent counts as done once the children are queued; their uploads report
                    // through their own results.
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                } else {
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: maxFileNum=%d,authcode.size=%d",
                            taskID, maxFileNumParam, authCodes.length));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                return;
            }

            // 选出要压缩的文件
            long fileSize = getFileSize(fileList, maxFileNumParam);
            //检查文件大小
            this.result.put("filesize", String.valueOf(fileSize));
            // An empty file (size 0) and a file larger than maxFileSize both take the size failure
            // branch.
            if (fileSize <= maxFileSizeParam && fileSize >= 1) {
                String exfileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
                if (null == exfileDir || exfileDir.length() == 0) {
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: can not get exFileDir", taskID));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    return;
                }

                //压缩后的zip文件
                String zipfileDir = String.format("%sENQSDK/zipfiles/", exfileDir);
                if (!exfileDir.endsWith("/")) {
                    zipfileDir = String.format("%s/ENQSDK/zipfiles/", exfileDir);
                }
                File fp = new File(zipfileDir);
                if (!fp.exists()) {
                    // The mkdirs result is only logged; a directory that could not be made shows
                    // up later when compressFile fails to open its output stream.
                    LogUtil.v(tag, String.valueOf(fp.mkdirs()));
                }
                String dstFileName = String.format("%s%s", zipfileDir, this.destNameParam);
                // destName is joined to the zip directory as is, so a value such as "../a.zip"
                // would resolve outside it; the canonical comparison turns that into a parameter
                // error.
                if (!isInsideDir(fp, new File(dstFileName))) {
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: invalid destName", taskID));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return;
                }

                //生成压缩包
                errorCode = compressFile(fileList, dstFileName, maxFileNumParam);

                // Taken after compressFile returns, so upload_time measures only the upload call.
                final long compressStartTimeStamp = System.currentTimeMillis();
                LogUtil.v(tag, String.valueOf(compressStartTimeStamp));

                if (errorCode == ErrorCode.SUCCESS.getKey() && FileUtil.checkFileExsits(dstFileName)) {
                    long zipfileSize = FileUtil.getFileSize(dstFileName);
                    // The zip must be between 1 byte and 20 MiB (20971520 bytes), a limit separate
                    // from maxFileSize.
                    if (zipfileSize <= 20 * 1024 * 1024 && zipfileSize >= 1) {
                        //上传
                        errorCode = ReportBase.getInstance().upload2Cos(dstFileName, this.destNameParam, this.urlParam, this.authCodeParam, this.methodParam);
                        long uploadTime = System.currentTimeMillis();
                        this.result.put("upload_time", String.valueOf(uploadTime - compressStartTimeStamp));

                        if (errorCode == ErrorCode.SUCCESS.getKey()) {
                            status = TaskStatus.DONE.getKey();
                        } else if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                            status = TaskStatus.REDO.getKey();
                            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:response is null(timeout) ", taskID));
                        } else {
                            status = TaskStatus.FAILED.getKey();
                            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", taskID));
                        }
                    } else {
                        LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: compressed filesize is not ok: %d", taskID, zipfileSize));
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                    }
                } else {
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Compress zip file %s", taskID, dstFileName));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                }
            } else {
                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Src fileSize is not ok: %d", taskID, fileSize));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
            }
        } catch (Exception e) {
            // Any exception thrown anywhere above, including from canonical path resolution, ends
            // as an unknown failure.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d End ", taskID));
            // The finally block runs on every path, including the early returns, so event_code and
            // event_total_time are always filled.
            this.result.put("event_code", String.valueOf(errorCode));
            long endTime = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(endTime - startTime));
        }
    }

    /**
     * Returns false at the first missing or empty required key (type, logPath, authCode,
     * authCodes, url, destName); fields read before that point stay set. Optional keys get
     * defaults written back into data, which any child tasks then inherit.
     */
    public boolean checkParamValid() {
        if (null == data) {
            return false;
        }
        if (!data.containsKey("type")) {
            return false;
        }

        if (data.containsKey("logPath") && data.get("logPath") != null && data.get("logPath").length() >= 1) {
            this.logPathParam = data.get("logPath");
        } else {
            return false;
        }

        if (data.containsKey("authCode") && data.get("authCode") != null && data.get("authCode").length() >= 1) {
            this.authCodeParam = data.get("authCode");
        } else {
            return false;
        }

        if (data.containsKey("authCodes") && data.get("authCodes") != null && data.get("authCodes").length() >= 1) {
            this.authCodesParam = data.get("authCodes");
        } else {
            return false;
        }

        if (data.containsKey("url") && data.get("url") != null && data.get("url").length() >= 1) {
            this.urlParam = data.get("url");
        } else {
            return false;
        }

        if (data.containsKey("destName") && data.get("destName") != null && data.get("destName").length() >= 1) {
            this.destNameParam = data.get("destName");
        } else {
            return false;
        }

        if (!data.containsKey("bucket") || data.get("bucket") == null || data.get("bucket").length() < 1) {
            data.put("bucket", "transceivertool");
        }

        // suffix may be absent, so this can be null; executeTask checks for null before using it.
        this.suffixParam = data.get("suffix");

        if (!data.containsKey("method") || data.get("method") == null || data.get("method").length() < 1) {
            data.put("method", "tdm-binary");
        }
        this.methodParam = data.get("method");

         // 检查maxFileNum是否为整数 && 是否在[1, 10]间
        try {
            // parseInt(null) throws NumberFormatException, so a missing key falls back to 10 like
            // a non-number does. "3" gives 3, while "0", "15" and "abc" all give 10.
            int nValue = Integer.parseInt(data.get("maxFileNum"));
            if (nValue >= 1 && nValue <= 10) {
                maxFileNumParam = nValue;
            } else {
                data.put("maxFileNum", String.valueOf(10));
                maxFileNumParam = 10;
            }
        }catch (Exception e) {
            data.put("maxFileNum", String.valueOf(10));
            maxFileNumParam = 10;
        }

        // 检查maxFileSize是否为整数 && 是否在[1, 100 * 1024 * 1024] Byte之间(100 MB)
        try {
            // Values outside the int range also throw and fall back to the default. For example,
            // "200000000" exceeds 104857600 and is replaced by it.
            int nValue = Integer.parseInt(data.get("maxFileSize"));
            if (nValue >= 1 && nValue <= 100 * 1024 * 1024) {
                maxFileSizeParam = nValue;
            } else {
                data.put("maxFileSize", String.valueOf(100 * 1024 * 1024));
                maxFileSizeParam = 100 * 1024 * 1024;
            }
        }
        catch (Exception e) {
            data.put("maxFileSize", String.valueOf(100 * 1024 * 1024));
            maxFileSizeParam = 100 * 1024 * 1024;
        }
        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. The trailing
     * separator stops "/x/zipfiles" from accepting "/x/zipfilesB/a"; the directory itself is not
     * counted as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

     // 选出要压缩的文件
    private long getFileSize(ArrayList<UploadFileInfo> fileList, int fileNumber) {
        long fileSize = 0;
        if (fileNumber >= 1 && fileNumber <= 10) {
            int count = 0;
            for (UploadFileInfo fileInfo : fileList) {
                if(count < fileNumber){
                    fileSize += fileInfo.fileSize;
                    count += 1;
                } else{
                    break;
                }
            }
        }
        return fileSize;
    }

    /**
     * Each file becomes a zip entry named by its base name only, with no directory part, and the
     * loop stops after fileNumber entries. The count check follows the first entry, so a
     * fileNumber of 0 or less still writes one file.
     */
    private int compressFile(ArrayList<UploadFileInfo> fileList, String dstFileName, int fileNumber) {
        int ret = ErrorCode.SUCCESS.getKey();
        FileInputStream in = null;
        ZipOutputStream out = null;
        File zipfile = new File(dstFileName);
        try {
            out = new ZipOutputStream(new FileOutputStream(zipfile));
            int count = 0;
            for (UploadFileInfo fileInfo : fileList) {
                in = new FileInputStream(fileInfo.fileHandle);
                out.putNextEntry(new ZipEntry(fileInfo.fileHandle.getName()));
                final int BUFFER_SIZE = 1024;
                int size = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                in.close();
                count += 1;
                if(count >= fileNumber)
                    break;
            }
            out.close();
        } catch (FileNotFoundException e) {
            ret = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            ret = ErrorCode.ERROR_SYSTEM_IO.getKey();

        } finally {
            try {
                // This runs on the success path too, after the streams were already closed in the
                // try block; a second close of these stream types does nothing.
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Uses two modes. If the path exists, a file yields itself and a directory yields its direct
     * child files, not those in subdirectories. Otherwise the last path segment is read as a regex
     * that must match whole names of files in the parent directory. Both lists are sorted by
     * UploadFileInfo's natural ordering and then reversed.
     */
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String pathRegex) {
        ArrayList<UploadFileInfo> fileArrayList = new ArrayList<UploadFileInfo>();
        // remove last "/"
        if (pathRegex != null && pathRegex.endsWith("/"))
            pathRegex = pathRegex.substring(0, pathRegex.length() - 1);
        if (FileUtil.checkFileExsits(pathRegex)) {
            File regexFile = new File(pathRegex);
            if (regexFile.isFile()) {
                /* regex为一个文件,直接添加 */
                fileArrayList.add(new UploadFileInfo(regexFile));
            } else if (regexFile.isDirectory()) {
                File[] files = regexFile.listFiles();
                if (files != null) {
                    for (File recFile : files) {
                        if (recFile.isFile()) {
                            fileArrayList.add(new UploadFileInfo(recFile));
                        }
                    }
                }
            }
            Collections.sort(fileArrayList);
            Collections.reverse(fileArrayList);
            return fileArrayList;
        }
        // process fileRegex
        String[] strSplits = pathRegex.split("/");
        // "/sdcard/logs/app_.*log" splits into "", "sdcard", "logs" and the regex, which is four
        // parts; a bare "name" or "dir/name" has fewer than three and yields an empty list.
        if (strSplits.length >= 3) {
            String fileRegex = strSplits[strSplits.length - 1];
            Pattern pattern = null;
            try {
                // An invalid regex returns an empty list, which executeTask treats as no files
                // found.
                pattern = Pattern.compile(fileRegex);
            } catch (Exception e) {
                e.printStackTrace();
                return fileArrayList;
            }
            // build the folder part of the path
            StringBuilder pathBuilder = new StringBuilder("");
            // Empty segments are skipped and each kept one is prefixed with "/", so the rebuilt
            // folder path is always absolute and has no doubled separators.
            for (int i = 0; i < strSplits.length - 1; ++i) {
                if (strSplits[i].length() > 0) {
                    pathBuilder.append("/").append(strSplits[i]);
                }
            }
            String recursionPath = pathBuilder.toString();
            File recursionFile = new File(recursionPath);
            if (recursionFile.isFile()) {
                fileArrayList.add(new UploadFileInfo(recursionFile));
            } else if (recursionFile.isDirectory()) {
                File[] files = recursionFile.listFiles();
                if (files != null) {
                    for (File recFile : files) {
                        if (recFile.isFile()) {
                            Matcher matcher = pattern.matcher(recFile.getName());
                            if (matcher.matches()) {
                                fileArrayList.add(new UploadFileInfo(recFile));
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(fileArrayList);
        Collections.reverse(fileArrayList);
        return fileArrayList;
    }

    /**
     * Prefix test on raw strings without canonicalizing. The added separator keeps "/data/app"
     * from matching "/data/application"; a null or empty dir never matches.
     */
    private static boolean isUnderDir(String dir, String path) {
        if (null == dir || dir.length() == 0)
            return false;
        String base = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return path.equals(dir) || path.startsWith(base);
    }

    /**
     * Accepts a path equal to or under any of the app's storage roots: the external files dir from
     * FileUtil, the app data dir, the fixed /data/data and /sdcard/Android paths for the package,
     * the OBB dir, and the parent of the Android external files dir. Roots that return null are
     * skipped.
     */
    private static boolean isAppPath(String path, String exfileDir, String packageName) {
        File extDir = TransceiverManager.getInstance().getAppContext().getExternalFilesDir(null);
        File obbDir = TransceiverManager.getInstance().getAppContext().getObbDir();
        return isUnderDir(exfileDir, path)
                || isUnderDir(TransceiverManager.getInstance().getAppContext().getApplicationInfo().dataDir, path)
                || isUnderDir("/data/data/" + packageName, path)
                || isUnderDir("/sdcard/Android/data/" + packageName, path)
                || isUnderDir("/sdcard/Android/obb/" + packageName, path)
                || (obbDir != null && isUnderDir(obbDir.getPath(), path))
                || (extDir != null && isUnderDir(extDir.getParent(), path));
    }

    /**
     * Fails closed when either the external files dir or the package name is empty. The ".." test
     * rejects any occurrence, even inside a name such as "a..b", which also means isAppPath's
     * plain prefix test never sees parent-directory segments.
     */
    private boolean checkFileGDPR(String fileName) {
        String exfileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if (null == exfileDir || exfileDir.length() == 0)
            return false;
        if (null == packageName || packageName.length() == 0)
            return false;
        if (!fileName.contains("..")) {
            if (fileName.startsWith("/") && !isAppPath(fileName, exfileDir, packageName)) {
                return false;
            } else
                return true;
        } else
            return false;
    }
}
