/*
 * Sets up the app once per launch, and only in the main process: crash handling, the OkGo HTTP
 * client, activity tracking, the chat manager and Bugly crash reporting. It counts activities that
 * are started but not yet stopped. When that count leaves zero, it runs an automatic update check
 * on the activity being shown. The check is skipped if that activity is the update, login or
 * splash screen, or while an H5 download is running. Static fields expose the instance and the
 * H5-download flag to code without a context.
 */
package com.jalsalia.mp.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.bugly.crashreport.CrashReport;
import com.synerel.mchat.MChatManager;
import com.jalsalia.mp.update.UpdateChecker;
import com.jalsalia.mp.util.CrashHandler;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.update.view.UpdateActivity;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MPApplication extends Application {

    public static boolean enabled = true;
    public static boolean updateChecked;
    private static MPApplication instance;
    /**
     * When true, this suppresses the foreground update check in onActivityStarted.
     */
    private static boolean h5Downloading = false;
    private String appId = "MP_APP_ANDROID";
    /**
     * Touched only from lifecycle callbacks; zero means no activity of the app is started.
     */
    private int startedActivities = 0;

    public static MPApplication getInstance() {
        return instance;
    }

    public static void setInstance(MPApplication i) {
        instance = i;
    }

    public static void setH5Downloading(boolean downloading) {
        h5Downloading = downloading;
    }

    public static boolean isH5Downloading() {
        return h5Downloading;
    }

    /**
     * Every request gets 60-second connect, write and read timeouts, up to 3 retries and no
     * caching.
     */
    private void initNetwork() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);

        OkGo.getInstance().init(this)
            .setOkHttpClient(builder.build())
            .setRetryCount(3)
            .setCacheMode(CacheMode.NO_CACHE);
    }

    /**
     * Matches this process's pid against the running processes. It returns the empty string if
     * there is no match, in which case isMainProcess is false.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The check runs only when the count goes from zero to one, meaning the app has
                // just come to the foreground, not on each activity switch.
                if (startedActivities == 0
                    && !(activity instanceof UpdateActivity)
                    && !(activity instanceof LoginActivity)
                    && !(activity instanceof SplashActivity)
                    && !isH5Downloading()) {
                    new UpdateChecker(activity).checkUpdateAutomatically();
                }
                // The count is incremented after the check, so the check sees the count as it was
                // before this start.
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isMainProcess() {
        return getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app skip all of this, so getInstance returns null there.
        if (isMainProcess()) {
            enabled = true;
            setInstance(this);

            CrashHandler.getInstance().init(this);
            CrashHandler.getInstance().uploadCachedErrors();

            // Clears any earlier new-version flag at each start, before an update check can set it
            // again.
            SpUtils.getDefault().putBoolean("update_has_new_version", false);

            initNetwork();

            Logger.d("MPApp");

            registerActivityCallbacks();
            MChatManager.INSTANCE.setApplication(this);

            // The last argument turns off Bugly's debug mode.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }
}
