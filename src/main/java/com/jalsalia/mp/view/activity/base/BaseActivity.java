/*
 * Base for the app's screens. It keeps a static stack of live activities, runs a fixed creation
 * sequence for subclasses and sends runtime permission requests through one shared callback.
 * onCreate pushes each instance, onResume moves it to the top, and finish or onDestroy removes it,
 * so topActivity is the most recently resumed live screen. requestPermissions uses that screen to
 * check, ask or open settings, and onRequestPermissionsResult reports to the last callback given.
 */
package com.jalsalia.mp.view.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalsalia.mp.R;
import com.jalsalia.mp.util.PermissionSettings;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.callback.PermissionCallback;
import com.jalsalia.mp.view.dialog.MPDialog;
import com.jalsalia.mp.view.widget.CommonLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity {
    protected Unbinder unbinder;
    /**
     * Shared by every instance and created on first push; oldest screens come first and the
     * current top screen is last.
     */
    private static Stack<BaseActivity> activityStack;
    /**
     * Only the latest requestPermissions caller is kept; a newer request replaces it, even if an
     * older result is still pending.
     */
    private static PermissionCallback permissionCallback;
    protected static SpUtils prefs = SpUtils.getDefault();
    private CommonLoadingDialog loadingDialog;
    protected Intent intent;
    private long lastBackPressTime = 0;

    public static Navigator intentFor(Activity activity) {
        return new Navigator(activity);
    }

    private static void pushActivity(BaseActivity activity) {
        if(activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * Marks each permission as asked under its own key, so a later request can tell a never-asked
     * permission from one the system no longer prompts for.
     */
    private static void markPermissionsRequested(final List<String> deniedPermissions) {
        for (int i = 0; i < deniedPermissions.size(); i++) {
            SpUtils.getDefault().putBoolean("PERMISSION_REQUESTED_FLAG_" + deniedPermissions.get(i), true);
        }
    }

    /**
     * Below Android 6 the callback is told at once that everything is granted. Otherwise granted
     * entries are skipped and the rest are asked for. The first entry that was asked before and
     * has no rationale ends the scan and opens a dialog that leads to app settings instead. With
     * nothing denied the callback hears success. With no top activity, nothing happens.
     */
    public static void requestPermissions(final String[] permissions, final int requestCode, @StringRes int tipRes, final PermissionCallback callback) {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (callback == null) {
                return;
            }
            callback.onPermissionsGranted(requestCode);
            return;
        }
        final BaseActivity top = topActivity();
        if(top == null) {
            return;
        }
        permissionCallback = callback;
        boolean shouldShowRationale = false;
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = ContextCompat.checkSelfPermission(top, permission);
            boolean requested = prefs.getBoolean("PERMISSION_REQUESTED_FLAG_" + permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                continue;
            } else if (requested && !ActivityCompat.shouldShowRequestPermissionRationale(top, permission)) {
                shouldShowRationale = true;
                break;
            }
            deniedPermissions.add(permission);
        }

        if (shouldShowRationale) {
            new MPDialog.Builder()
                    .setTitleRes(R.string.permission_dialog_title)
                    .setTipRes(tipRes)
                    .setCancelable(true)
                    .setShowTip(true)
                    .setPositiveListener(new MPDialog.ButtonListener() {
                        @Override
                        public void onClick(MPDialog dialog) {
                            dialog.dismiss();
                            PermissionSettings.openAppSettings(top,true);
                        }
                    }).build()
                    .show(top.getSupportFragmentManager(), "permission");
        } else {
            if (deniedPermissions.size() > 0) {
                ActivityCompat.requestPermissions(top, deniedPermissions.toArray(new String[]{}), requestCode);
                // The flags are written right after asking, whatever the user later answers.
                markPermissionsRequested(deniedPermissions);
            } else {
                if (callback == null) {
                    return;
                }
                callback.onPermissionsGranted(requestCode);
            }

        }

    }

    private boolean isTouchOnClickable(int x, int y) {
        for (int i = 0; i < getTouchableIds().length; i++) {
            if (isPointInsideView(findViewById(getTouchableIds()[i]), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the view's on-screen origin and measured size with inclusive edges; e.g. a 50x40 view
     * at (100,200) contains (150,240) and (100,200) but not (151,200).
     */
    private boolean isPointInsideView(View view, int x, int y) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // point is inside view bounds
        return view.isClickable() && ((y >= viewY && y <= viewY + view.getMeasuredHeight()) && (x >= viewX && x <= viewX + view.getMeasuredWidth()));
    }


    /**
     * Returns null when nothing has been pushed or every entry has been removed.
     */
    public static BaseActivity topActivity() {
        if(activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * Works from the bottom of the stack upward; each activity is removed before finish runs, so
     * finish's own removal finds nothing.
     */
    public static void finishAll() {
        if(activityStack == null) {
            return;
        }
        while(!activityStack.isEmpty()) {
            Activity activity = activityStack.remove(0);
            if(activity == null) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity, blanks three stored strings, then ends the process with
     * status 0.
     */
    public static void exitApp() {
        BaseActivity.finishAll();
        SpUtils.getDefault().putString("TAG_JUMP_TYPE","");
        SpUtils.getDefault().putString("jump_url","");
        SpUtils.getDefault().putString("message_id","");
        System.exit(0);
    }
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Hides the title; with showBackBtn the home button shows the back icon, and
     * onOptionsItemSelected finishes the activity when it is tapped.
     */
    protected void setupToolbar(Toolbar toolbar, boolean showBackBtn) {
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
       if(supportActionBar != null) {
           supportActionBar.setDisplayShowTitleEnabled(false);
           if (showBackBtn) {
               supportActionBar.setDisplayHomeAsUpEnabled(true);
               supportActionBar.setHomeAsUpIndicator(R.mipmap.back);
           }
       }

    }

    protected abstract void initViews();

    /**
     * Ids of views whose taps keep the soft keyboard open; the default empty array means every
     * touch hides it while it is active.
     */
    protected int[] getTouchableIds() {
        return new int[]{};
    }

    /**
     * Runs last in onDestroy, after stack removal and ButterKnife unbinding have cleared bound
     * fields.
     */
    @CallSuper
    protected void onBeforeDestroy() {}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event always continues to super afterwards, so hiding the keyboard never swallows
        // the touch.
        if (!isTouchOnClickable((int) ev.getRawX(), (int) ev.getRawY())) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs after the intent is read but before the layout is set.
     */
    @CallSuper
    protected void preInit() {

    }

    /**
     * Removes this screen before finishing so topActivity stops returning it straight away.
     */
    @Override
    public void finish() {
        if(activityStack != null && !activityStack.isEmpty()) {
            activityStack.remove(this);
        }
        super.finish();
    }

    /**
     * Creates the dialog on first use and shows it only if it is not already visible, so repeated
     * calls leave one dialog.
     */
    public void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new CommonLoadingDialog(this, 0, true);
        }
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Also drops the reference, so the next showLoading builds a fresh dialog.
     */
    public void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    // 两秒内连续按两次返回则退出应用，否则提示
    protected void pressBackToExit() {
        // E.g. a press at 10000 ms is stored; one at 11500 exits, while one at 12000 is not under
        // 2000 ms and restarts the wait with another toast.
        long now = System.currentTimeMillis();
        if(lastBackPressTime != 0 && now - lastBackPressTime < 2000) {
            exitApp();
        } else {
            lastBackPressTime = now;
            ToastUtils.showToast(R.string.main_quit_alert);
        }
    }

    /**
     * The layout must be set before ButterKnife binds, and initViews runs last so bound fields are
     * ready and the screen is already on the stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();

        preInit();
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        pushActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未经 finish 销毁的界面(如旋转屏幕)也移出栈
        if(activityStack != null) {
            activityStack.remove(this);
        }

        if(unbinder != null) {
            unbinder.unbind();
        }

        onBeforeDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any denial sends the whole denied list; otherwise the callback hears success. An empty
     * result array notifies nobody.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i ++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if(permissionCallback != null) {
                if(deniedPermissions.size() > 0) {
                    permissionCallback.onPermissionsDenied(requestCode, deniedPermissions);
                } else {
                    permissionCallback.onPermissionsGranted(requestCode);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tracked screen that resumes moves to the top, so returning to an older screen makes it
        // topActivity again.
        if(activityStack != null && activityStack.contains(this)) {
            if(this != activityStack.lastElement()) {
                activityStack.remove(this);
                activityStack.add(this);
            }
        }
    }
}
