/*
 * Binds PushSwitchActivity's toolbar, title, hint, list and failure layout by id. Clicks on the
 * failure layout go to onViewClicked through a debouncing listener. unbind clears each field and
 * the click listener, and a second call throws IllegalStateException.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class PushSwitchActivity_ViewBinding implements Unbinder {
  private PushSwitchActivity target;

  /**
   * Kept so that unbind can remove the click listener after the activity's field has been nulled.
   */
  private View loadingFailedView;

  public PushSwitchActivity_ViewBinding(final PushSwitchActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvStorePushHint = Utils.findRequiredViewAsType(source, R.id.tv_store_push_hint, "field 'tvStorePushHint'", TextView.class);
    target.rvSwitchGroupList = Utils.findRequiredViewAsType(source, R.id.rv_switch_group_list, "field 'rvSwitchGroupList'", RecyclerView.class);
    // The failure layout is found once as a View, cast to RelativeLayout for the field, and the
    // same view is reused for the listener.
    view = Utils.findRequiredView(source, R.id.loading_failed_layout, "field 'loadingFailedLayout' and method 'onViewClicked'");
    target.loadingFailedLayout = Utils.castView(view, R.id.loading_failed_layout, "field 'loadingFailedLayout'", RelativeLayout.class);
    loadingFailedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PushSwitchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.tvStorePushHint = null;
    target.rvSwitchGroupList = null;
    target.loadingFailedLayout = null;

    loadingFailedView.setOnClickListener(null);
    loadingFailedView = null;
  }
}
