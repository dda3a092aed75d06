package com.jalsalia.mp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.provider.Settings;

import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.fragment.FragmentFactory;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.widget.ClearEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** What every test needs: the stand-in server, a device id, and waiting for the app's answers. */
public final class TestApp {

    public static StandInServer server() {
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            runningTask("com.jalsalia.mp");
            resetProcessState();
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's static fields; this
     * clears those that a new process would start without.
     */
    private static void resetProcessState() throws ReflectiveOperationException {
        field(SpUtils.class, "cache").set(null, new android.support.v4.util.ArrayMap<>());
        field(BaseActivity.class, "prefs").set(null, SpUtils.getDefault());
        field(BaseActivity.class, "activityStack").set(null, null);
        field(MainActivity.class, "instance").set(null, null);
        java.util.Arrays.fill((Object[]) field(FragmentFactory.class, "fragments").get(null), null);
        field(com.jalsalia.mp.push.PushNotifier.class, "instance").set(null, null);
        field(com.jalsalia.mp.push.PushNotifier.class, "context").set(null, null);
        ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
        Object chatPrefs = com.synerel.mchat.utils.SharedPreferencesUtil.Companion.getInstance();
        field(com.synerel.mchat.utils.SharedPreferencesUtil.class, "sp").set(chatPrefs,
                RuntimeEnvironment.getApplication().getSharedPreferences("mchat", Context.MODE_PRIVATE));
        com.synerel.mchat.MChatGlobal.INSTANCE.setAgentStatus(com.synerel.mchat.enums.AgentStatusEnum.UNDEFINED);
        com.synerel.mchat.MChatGlobal.INSTANCE.setLoginInfo(null);
        field(com.synerel.mchat.MChatManager.class, "activitiesCount").set(null, 0);
        com.synerel.mchat.MChatManager.INSTANCE.setMsgListener(null);
        ((java.util.Map<?, ?>) field(com.synerel.mchat.database.DatabaseOperator.class, "databaseMap").get(null)).clear();
        // a tap's debounce is lifted by a message on the main looper, which ends with each test
        field(butterknife.internal.DebouncingOnClickListener.class, "enabled").set(null, true);
    }

    /** A field of the app's that the test reads or sets, as the device's state would be. */
    static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The app's preferences, as SpUtils keeps them. */
    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mp_sp", Context.MODE_PRIVATE);
    }

    /** The device's task list: one task with the package's screen on top. */
    public static void runningTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Screen");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    /** Signs in as the login screen would, with the captcha the server issued to this device. */
    public static LoginActivity login(String account) {
        return login(account, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Signs in on a login screen opened with the given intent. */
    public static LoginActivity login(String account, Intent intent) {
        StandInServer server = server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        String deviceId = DeviceUtils.getDeviceUuid().toString();
        android.widget.ImageView captcha = login.findViewById(R.id.iv_verification_code);
        waitFor(() -> captcha.getDrawable() != null);
        ((ClearEditText) login.findViewById(R.id.cet_account)).setText(account);
        ((ClearEditText) login.findViewById(R.id.cet_password)).setText("123456");
        ((ClearEditText) login.findViewById(R.id.cet_verification_code)).setText(server.accounts.captchaFor(deviceId));
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Signs in and opens the main screen that the login leads to. */
    public static MainActivity main(String account) {
        LoginActivity login = login(account);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || login.getSupportFragmentManager().findFragmentByTag("storeList") != null);
        if (next[0] == null) {
            confirm(login, "storeList");
            next[0] = next(login);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        mainScreens.add(main);
        return main.get();
    }

    private static final java.util.List<ActivityController<MainActivity>> mainScreens = new java.util.ArrayList<>();

    /** Closes the main screens that the test opened, as leaving the app does, stopping their polls. */
    public static void closeMainScreens() {
        for (ActivityController<MainActivity> main : mainScreens) main.pause().stop().destroy();
        mainScreens.clear();
    }

    /** Lays a view out on a tall screen, so that every row of a list is bound. */
    public static void layout(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Waits for the activity to start another one, and returns its intent. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Presses the confirm button of a dialog that the activity shows under the tag. */
    public static void confirm(AppCompatActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView()
                .findViewById(R.id.confirm).performClick();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the network. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(20);
        }
    }

    /** Lets time pass, for the network and for the app's own timers, running the main looper. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** A small JPEG (or PNG, by its name) photo of one colour, as a camera or the device's pictures would hold. */
    public static File picture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's image library: the pictures put there, or the one a camera is to take. */
    public static class Gallery extends ContentProvider {
        static java.util.List<String> paths = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // no paths: storage that cannot be read
            if (paths == null) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths = java.util.Collections.singletonList(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
