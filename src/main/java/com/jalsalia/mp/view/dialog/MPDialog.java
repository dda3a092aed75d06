/*
 * General dialog fragment configured through a Builder; build copies the collected values into
 * setters, and they are applied when the view is created. onCreateView binds the views, and
 * updateViews shows one body: tip text, a progress bar or an adapter-backed list. onResume sizes
 * the window once layout is measured. Button taps go to optional listeners, and neither listener
 * closes the dialog by itself, so a listener must call dismiss.
 */
package com.jalsalia.mp.view.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.util.ScreenUtils;

public class MPDialog extends DialogFragment {
    private String title;
    private String tip;
    private boolean showProgress;
    private boolean showTip;
    private RecyclerView.Adapter adapter;
    Unbinder unbinder;
    @BindView(R.id.dialog_layout)
    LinearLayout dialogLayout;
    @BindView(R.id.tv_dialog_title)
    TextView tvDialogTitle;
    @BindView(R.id.dialog_list)
    RecyclerView dialogList;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.confirm)
    TextView confirm;
    /**
     * Without a negative listener Cancel just dismisses; with a null positive listener Confirm
     * does nothing.
     */
    private ButtonListener positiveListener;
    private ButtonListener negativeListener;

    private boolean cancelable;
    private int dialogHeight;

    /**
     * Only one content view is visible. Cancelability is applied to the dialog here as well as by
     * DialogFragment.
     */
    private void updateViews() {
        tvDialogTitle.setText(title);
        // The tip wins when both the tip and progress flags are set; with neither set, the list is
        // shown.
        if(showTip) {
            progressBar.setVisibility(View.GONE);
            dialogList.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);

        } else if(showProgress) {
            dialogList.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);//最大进度
            progressBar.setProgress(0);//当前进度
        } else {
            progressBar.setVisibility(View.GONE);
            dialogList.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.GONE);
            // A fresh vertical layout manager is set each time views are created; a null adapter
            // leaves the list empty.
            dialogList.setLayoutManager(new LinearLayoutManager(getActivity()));
            dialogList.setAdapter(adapter);
        }

        getDialog().setCanceledOnTouchOutside(cancelable);
        getDialog().setCancelable(cancelable);
    }

    /**
     * Width is fixed at 85% of the screen; height wraps content unless the measured layout reaches
     * 80% of the screen, where it is capped. E.g. on 1080x1920 the width is 918 and the cap 1536:
     * a 600 px layout wraps, while 1536 or 1700 px gets 1536.
     */
    private void updateWindowSize() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        final int width = (int) (screenWidth*0.85f);
        final int height = (int) (screenHeight*0.8f);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    // Removed on the first call so the size is set once per resume.
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                dialogHeight = dialogLayout.getHeight();
                getDialog().getWindow().setLayout(width, dialogHeight < height ? WindowManager.LayoutParams.WRAP_CONTENT : height);
            }
        });
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public static interface ButtonListener {
        void onClick(MPDialog dialog);
    }

    public void setPositiveListener(ButtonListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setNegativeListener(ButtonListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * False while no Dialog object exists, before creation or after teardown.
     */
    public boolean isDialogShowing() {
        if (getDialog() == null) {
            return false;
        }

        return getDialog().isShowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before content is inflated into the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_dialog_bg);
        View contentView = inflater.inflate(R.layout.dialog_root_layout, container);
        // Binding must come before updateViews, which writes to the bound views.
        unbinder = ButterKnife.bind(this, contentView);
        updateViews();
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
        // Runs on every resume, so each return re-measures and re-sizes the window.
        updateWindowSize();
    }

    /**
     * Returns the flag stored by setCancelable, not DialogFragment's own value.
     */
    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @OnClick({R.id.cancel, R.id.confirm})
    public void onViewClicked(View view) {
        // Both buttons share this handler, which is chosen by view id.
        switch (view.getId()) {
            case R.id.cancel: {
                if(negativeListener == null) {
                    dismiss();
                    return;
                }
                // The listener decides on closing; the dialog stays open unless it calls dismiss.
                negativeListener.onClick(MPDialog.this);
            }
            break;
            case R.id.confirm: {
                if(positiveListener == null) {
                    return;
                }
                positiveListener.onClick(MPDialog.this);
            }
            break;
        }
    }

    /**
     * Stores the flag and hands it to DialogFragment, which applies it again after onCreateView;
     * updateViews applies it to the dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    /**
     * Collects the values and resolves string resources at once through the application instance;
     * each build makes a new, independent dialog.
     */
    public static class Builder {
        MPDialog dialog;
        String title;
        boolean showProgress;
        boolean showTip;
        String tip;
        RecyclerView.Adapter adapter;
        ButtonListener positiveListener, negativeListener;
        boolean cancelable;

        public Builder setTitleRes(@StringRes int titleRes) {
            title = MPApplication.getInstance().getString(titleRes);
            return this;
        }


        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setPositiveListener(ButtonListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setShowTip(boolean showTip) {
            this.showTip = showTip;
            return this;
        }

        public MPDialog build() {
            dialog = new MPDialog();
            dialog.setTitle(title);
            dialog.setNegativeListener(negativeListener);
            dialog.setPositiveListener(positiveListener);
            dialog.setAdapter(adapter);
            dialog.setTip(tip);
            dialog.setShowTip(showTip);
            dialog.setShowProgress(showProgress);
            // Goes through the overridden setCancelable, so both DialogFragment and the stored
            // flag receive the value.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setTipRes(@StringRes int tipRes) {
            tip = MPApplication.getInstance().getString(tipRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
