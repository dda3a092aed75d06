/*
 * Loading dialog whose content comes from a fixed layout and whose cancel behaviour is fixed at
 * construction. A theme of 0 selects the default loading style. In onCreate the cancelable flag is
 * applied to both back-press and touch-outside cancelling.
 */
package com.jalsalia.mp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.jalsalia.mp.R;

/**
 * 统一加载提示框
 */
public class CommonLoadingDialog extends Dialog {
    private Context context;
    /**
     * Defaults to true. Only the three-argument constructor sets a different value.
     */
    private boolean cancelable = true;

    public CommonLoadingDialog(Context context, int theme) {
        super(context, theme == 0 ? R.style.CommonLoadingDialog : theme);
        this.context = context;
    }

    public CommonLoadingDialog(Context context, int theme, boolean cancelable) {
        this(context, theme);
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.dialog_common_loading, null));
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
    }
}
