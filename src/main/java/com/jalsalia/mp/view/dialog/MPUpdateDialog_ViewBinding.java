/*
 * Connects an MPUpdateDialog to its inflated layout. The constructor looks up each required view
 * in source, casts it to the field's type and stores it on the dialog. It wires the progress view
 * and the close icon to the dialog's onViewClicked through debouncing click listeners, and reads
 * the update title from the source view's resources. The binder keeps its own references to the
 * two clickable views so unbind can detach their listeners, and unbind clears the dialog's fields
 * and may run only once per binding.
 */
package com.jalsalia.mp.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.MPProgressView;

public class MPUpdateDialog_ViewBinding implements Unbinder {
    private MPUpdateDialog target;

    private View viewProgress;
    private View viewClose;

    public MPUpdateDialog_ViewBinding(MPUpdateDialog target, View source) {
        this.target = target;

        View view;
        target.tvUpdateVersion = Utils.findRequiredViewAsType(source, R.id.tv_update_version, "field 'tvUpdateVersion'", TextView.class);
        target.tvUpdateLog = Utils.findRequiredViewAsType(source, R.id.tv_update_log, "field 'tvUpdateLog'", TextView.class);
        // One lookup serves both the field and the click handler: the same view is cast for the
        // field and then given the listener.
        view = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView' and method 'onViewClicked'");
        target.progressView = Utils.castView(view, R.id.progress_view, "field 'progressView'", MPProgressView.class);
        // Kept here because unbind has to remove this listener after the dialog's field has
        // already been set to null.
        viewProgress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.updateLayout = Utils.findRequiredViewAsType(source, R.id.update_layout, "field 'updateLayout'", LinearLayout.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        // Resolved once at bind time through the source view's context, so the title comes from
        // that context's resources.
        target.mTitle = res.getString(R.string.update_title);
    }

    @Override
    public void unbind() {
        MPUpdateDialog target = this.target;
        // A second call finds target already null and throws, so each binding can be released just
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvUpdateVersion = null;
        target.tvUpdateLog = null;
        target.progressView = null;
        target.ivClose = null;
        target.updateLayout = null;

        viewProgress.setOnClickListener(null);
        viewProgress = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
