/*
 * Inspects running tasks and launches the system package installer. The running-state and
 * bring-to-front helpers both scan at most 20 tasks from ActivityManager and match on the package
 * of each task's top activity. The install path checks that the file exists and builds a VIEW
 * intent with the APK MIME type. It then starts that intent from the application context, which is
 * why installApk asks for the new-task flag.
 */
package com.jalsalia.mp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.jalsalia.mp.app.MPApplication;

import java.io.File;
import java.util.List;

/**
 * App 启动相关工具类
 */
public class AppLaunchUtils {
    /**
     * 判断应用的运行状态
     *
     * @param context 上下文
     * @param pn      应用的包名
     * @return 1表示在前台运行，2表示在后台运行，3表示未运行
     */
    public static int getAppRunningState(Context context, String pn) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(20);
        // Index 0 is the frontmost task, so a match here means foreground and returns 1. Otherwise
        // the loop below returns 2 if any listed task matches, and 3 if none does.
        if (taskList.get(0).topActivity.getPackageName().equals(pn)) return 1;

        int lp = 3;
        for (ActivityManager.RunningTaskInfo rti : taskList) {
            if (rti.topActivity.getPackageName().equals(pn)) {
                lp = 2;
                break;
            }
        }

        return lp;
    }

    private static Intent withNewTaskFlag(Intent intent, boolean newTaskFlag) {
        if (newTaskFlag)
            return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent buildInstallIntent(File file, boolean newTaskFlag) {
        if (file == null)
            return null;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = MPApplication.getInstance().getPackageName() + ".fileprovider";
            data = FileProvider.getUriForFile(MPApplication.getInstance(), authority, file);
        }

        final String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);

        return withNewTaskFlag(intent, newTaskFlag);
    }

    public static void installApk(File file) {
        if (!isFileValid(file))
            return;

        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK, hence
        // the true argument.
        MPApplication.getInstance().startActivity(buildInstallIntent(file, true));
    }

    public static void bringTaskToFront(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (packageName.equals(task.topActivity.getPackageName())) {
                am.moveTaskToFront(task.id, 0);
                break;
            }
        }
    }

    private static boolean isFileValid(File file) {
        return (file != null && file.exists());
    }
}
