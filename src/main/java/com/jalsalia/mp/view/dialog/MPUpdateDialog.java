/*
 * Non-cancellable update prompt shown inside an UpdateActivity and filled from its arguments
 * bundle. onCreateView blocks outside taps, sends the back key to the same cancel path as the
 * close icon, binds views and fills the version title and log. Tapping the progress view asks the
 * activity to download, and setProgress reports percentages back. Cancelling stops any download
 * and dismisses, then exits the app for a mandatory update or counts the refusal and finishes the
 * activity.
 */
package com.jalsalia.mp.view.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalsalia.mp.R;
import com.jalsalia.mp.update.view.UpdateActivity;
import com.jalsalia.mp.util.ScreenUtils;
import com.jalsalia.mp.util.UpdateCancelUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.widget.MPProgressView;

public class MPUpdateDialog extends DialogFragment {

    @BindView(R.id.tv_update_version)
    TextView tvUpdateVersion;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_update_log)
    TextView tvUpdateLog;
    @BindView(R.id.progress_view)
    MPProgressView progressView;
    @BindView(R.id.update_layout)
    LinearLayout updateLayout;

    private Unbinder unbinder;
    private int layoutHeight;
    private UpdateActivity activity;
    private String version;
    /**
     * Holds a format string; readArguments replaces it with the formatted title.
     */
    @BindString(R.string.update_title)
    String mTitle;
    private boolean mustUpdate;
    /**
     * Must run after binding, since it writes to bound views and formats the bound string; the
     * host is cast to UpdateActivity, so any other host fails here.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        String updateLog = bundle.getString("update_log_bundle_key");
        // A missing key reads as false, so the update is optional by default.
        mustUpdate = bundle.getBoolean("update_must_update");
        version = bundle.getString("update_version_bundle_key");
        mTitle = String.format(mTitle, version);
        tvUpdateVersion.setText(mTitle);
        tvUpdateLog.setText(updateLog);
        activity = (UpdateActivity) getActivity();
    }

    /**
     * Uses the dimension width unless it is wider than the screen, then 80% of the screen; e.g. a
     * 720 px screen with an 800 px dimension gives 576. Height is the measured layout height.
     */
    private void updateWindowSize() {
        final int screenWidth = ScreenUtils.getScreenWidth();

        final int width = (int) (screenWidth * 0.8f);
        final int defaultWidth = (int) getResources().getDimension(R.dimen.update_dialog_width);
        updateLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    updateLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    updateLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                layoutHeight = updateLayout.getHeight();
                getDialog().getWindow().setLayout(defaultWidth > screenWidth ? width : defaultWidth, layoutHeight);
            }
        });
    }

    /**
     * A tap while a download is already running does nothing.
     */
    private void startUpdate() {
        if (!progressView.isDownloading()) {
            activity.startDownload();
        }
    }


    private void closeDialog() {
        activity.cancelDownload();
        dismiss();
    }

    /**
     * The download is cancelled and the dialog dismissed before either the exit or the finish.
     */
    private void handleCancel() {
        closeDialog();
        if (mustUpdate) {
            BaseActivity.exitApp();
        } else {
            UpdateCancelUtils.incrementCancelCount();
            activity.finish();
        }

    }
    /**
     * Takes a whole percent and passes on a fraction; e.g. 45 becomes 0.45.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress / 100.0f);
    }

    public boolean isDialogShowing() {
        if (getDialog() == null) {
            return false;
        }

        return getDialog().isShowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // The dialog is not cancelable, so back would otherwise do nothing; returning true
        // consumes the key.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handleCancel();
                    return true;
                }
                return false;
            }
        });
        View contentView = inflater.inflate(R.layout.dialog_update, container);
        unbinder = ButterKnife.bind(this, contentView);
        readArguments();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWindowSize();
    }

    /**
     * A failed show leaves the dialog unshown and gives the caller no signal.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) { // 忽略 show 时抛出的 IllegalStateException

        }
    }


    @OnClick({R.id.iv_close, R.id.progress_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The close icon takes the same path as the back key.
            case R.id.iv_close: {
                handleCancel();
            }
            break;
            case R.id.progress_view: {
                startUpdate();
            }
            break;
        }
    }
}
