/*
 * Connects a MineFragment to its inflated layout. The constructor looks up six required views and
 * stores four of them, cast to their types, in the fragment's annotated fields. It gives all six a
 * debouncing click listener that forwards to the fragment's onViewClicked, where the view id picks
 * the action. Each clickable view is also kept in a private field so unbind can detach its
 * listener. unbind nulls the four fragment fields and clears the six listeners, and it throws if
 * called again.
 */
package com.jalsalia.mp.view.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.OptionItemView;

public class MineFragment_ViewBinding implements Unbinder {
    private MineFragment target;

    private View viewNotifySetting;
    private View viewSwitch;
    private View viewLogout;
    private View viewVersion;
    private View viewSwitchStore;
    private View viewFeedback;

    public MineFragment_ViewBinding(MineFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in the layout, so fragment_mine has to contain
        // every id looked up here.
        view = Utils.findRequiredView(source, R.id.iv_switch, "field 'ivSwitch' and method 'onViewClicked'");
        target.ivSwitch = Utils.castView(view, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
        viewSwitch = view;
        // DebouncingOnClickListener ignores further clicks until its pending reset runs, so a
        // quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.option_notify_setting, "field 'optionNotifySetting' and method 'onViewClicked'");
        target.optionNotifySetting = Utils.castView(view, R.id.option_notify_setting, "field 'optionNotifySetting'", OptionItemView.class);
        viewNotifySetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.option_feedback, "field 'optionFeedback' and method 'onViewClicked'");
        target.optionFeedback = Utils.castView(view, R.id.option_feedback, "field 'optionFeedback'", OptionItemView.class);
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.option_version, "field 'optionVersion' and method 'onViewClicked'");
        target.optionVersion = Utils.castView(view, R.id.option_version, "field 'optionVersion'", OptionItemView.class);
        viewVersion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This view is bound only for clicks and has no field, which is why MineFragment looks up
        // tvSwitchStore itself; tv_logout below works the same way.
        view = Utils.findRequiredView(source, R.id.tv_switch_store, "method 'onViewClicked'");
        viewSwitchStore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onViewClicked'");
        viewLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        MineFragment target = this.target;
        // A second call finds target already null and throws, so each binding can be released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSwitch = null;
        target.optionNotifySetting = null;
        target.optionFeedback = null;
        target.optionVersion = null;

        // Listeners are removed through the binder's own references, since the fragment has no
        // bound field for tv_switch_store or tv_logout.
        viewSwitch.setOnClickListener(null);
        viewSwitch = null;
        viewNotifySetting.setOnClickListener(null);
        viewNotifySetting = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewVersion.setOnClickListener(null);
        viewVersion = null;
        viewSwitchStore.setOnClickListener(null);
        viewSwitchStore = null;
        viewLogout.setOnClickListener(null);
        viewLogout = null;
    }
}
