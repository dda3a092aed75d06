/*
 * Logs uncaught exceptions to a local file and posts caught or cached errors to the server as
 * JSON. init must run first: it stores the context that buildLogBody reads, and it installs this
 * singleton as the default handler while keeping the previous one. On a crash, the formatted trace
 * is appended to error.txt with a "-----" prefix and the app exits after a pause. On a later run,
 * uploadCachedErrors reads the file back, splits it on that prefix, posts each entry and deletes
 * the file.
 */
package com.jalsalia.mp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.view.activity.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <p/>
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @SuppressLint("StaticFieldLeak")
    private static CrashHandler instance;

    /**
     * The previous handler is used only when saveCrashLog returns false, which happens only for a
     * null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; // 系默认的UncaughtException处理类

    // 程序的Context对象
    private Context context;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例
     */
    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Formats the message line followed by one "at Class.method(File:line)" line per frame, e.g.
     * "boom\nat a.B.run(B.java:12)\n". A null or empty stack yields only the message line.
     */
    private String composeErrorMessage(String msg, StackTraceElement[] elements) {
        StringBuffer log = new StringBuffer();
        log.append(msg);
        log.append("\n");
        if (elements != null && elements.length > 0) {
            for (StackTraceElement st : elements) {
                log.append("at ");
                log.append(st.getClassName());
                log.append(".");
                log.append(st.getMethodName());
                log.append("(");
                log.append(st.getFileName());
                log.append(":");
                log.append(st.getLineNumber());
                log.append(")");
                log.append("\n");
            }
        }
        Log.i("Quinn", "composeErrorMessage..." + log.toString());
        return log.toString();
    }

    /**
     * 处理异常信息的方法，将异常日志保存到日志文件
     *
     * @param throwable 异常
     * @return true:保存到文件了      false:未保存到文件
     */
    private boolean saveCrashLog(Throwable throwable) {
        if (throwable == null) return false;

        // appendToLogFile catches its own failures, so this returns true for any non-null
        // throwable, even if nothing was written.
        appendToLogFile(composeErrorMessage(throwable.getMessage(), throwable.getStackTrace()), "error.txt");

        return true;
    }

    /**
     * Produces a JSON array with one object per non-empty string, each carrying the same device,
     * account and timestamp fields plus the given type. Empty strings are skipped, so the empty
     * first element from the split in uploadCachedErrors adds no entry.
     */
    private String buildLogBody(String type, List<String> contentList) {
        Context appContext = this.context.getApplicationContext();
        List<HashMap<String, String>> bodyList = new ArrayList<>();
        for (String content : contentList) {
            if (StringUtils.isEmpty(content)) continue;

            HashMap<String, String> logBody = new HashMap<>();
            logBody.put("version_app", "2.6.2");
            logBody.put("version_sys", Build.VERSION.RELEASE);
            logBody.put("app_name", ServerConfig.getAppName(appContext));
            logBody.put("phone_model", Build.MANUFACTURER + Build.MODEL);
            // The account and creator values come from the login keys in the default preferences,
            // and they read as empty strings when absent.
            logBody.put("account", SpUtils.getDefault().getString("login_user_id"));
            logBody.put("error_type", type);
            logBody.put("error_logger", content);
            logBody.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            logBody.put("create_by", SpUtils.getDefault().getString("login_store_id"));
            logBody.put("app_type", "1");

            bodyList.add(logBody);
        }

        return new Gson().toJson(bodyList);
    }

    private void appendToLogFile(String errorMessage, String fileName) {
        Log.i("Quinn", errorMessage);
        Log.i("Quinn", fileName);

        String logDir = LogPathUtils.getLogDir();
        try {
            File dir = new File(logDir);
            if (!dir.exists()) dir.mkdirs();

            FileOutputStream fos;
            File log = new File(logDir, fileName);
            // A missing file is created and written fresh, while an existing one is opened in
            // append mode. Entries therefore accumulate until uploadCachedErrors deletes the file.
            if (!log.exists()) {
                log.createNewFile();
                fos = new FileOutputStream(log);
            } else {
                fos = new FileOutputStream(log, true);
            }

            fos.write(("-----" + errorMessage).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readCachedErrors() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // This reads the same file that appendToLogFile writes, because getLogDir ends with a
            // separator. Lines are trimmed and joined with no newline, so "-----a\nat x\n-----b"
            // reads as "-----aat x-----b". Any IOException, including a missing file, returns
            // null.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(LogPathUtils.getLogDir() + "error.txt"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line.trim());
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return stringBuffer.toString();
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 上传捕获的异常
     *
     * @param exception 异常
     */
    public void reportException(Exception exception) {
        reportError("CaughtException", composeErrorMessage(exception.getMessage(), exception.getStackTrace()));
    }

    /**
     * 上传异常或错误
     *
     * @param message 异常信息
     */
    public void reportError(String type, String message) {
        ArrayList<String> contentList = new ArrayList<>();
        contentList.add(message);
        reportErrors(type, contentList);
    }

    public void reportErrors(String type, List<String> contentList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("logs", buildLogBody(type, contentList));
        HttpRequests.post(ServerConfig.getBaseUrl(), "victory/addErrorLogger/add", "tag_post_data_logger", params, null, null, false, false);
    }

    public void uploadCachedErrors() {
        String cachedErrors = readCachedErrors();
        if (StringUtils.isEmpty(cachedErrors)) return;

        // Splitting "-----aat x-----b" gives "", "aat x" and "b". The file is deleted right after
        // the post call, with no result checked here.
        reportErrors("uncaughtException", Arrays.asList(cachedErrors.split("-----")));
        File file = new File(LogPathUtils.getLogDir() + "error.txt");
        if (file.exists()) file.delete();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegates only when nothing was logged and a previous handler exists. In every other
        // case it sleeps two seconds and exits through BaseActivity.
        if (!saveCrashLog(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("Quinn", "error : ", e);
            }
            BaseActivity.exitApp();
        }
    }
}
