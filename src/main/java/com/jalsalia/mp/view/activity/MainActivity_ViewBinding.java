/*
 * Binds MainActivity's tab views by id and sends clicks on the three tab containers to
 * onViewClicked. The constructor looks up each required view and fails when one is missing or has
 * the wrong type. unbind nulls the activity's fields and removes the click listeners, and it may
 * be called only once.
 */
package com.jalsalia.mp.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The three clickable containers are kept so that unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View llServiceView;

  private View llStaffView;

  private View llMineView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // The same view variable is reused for each clickable container: it is found once, cast into
    // the field, saved for unbind and given a listener.
    View view;
    target.ivService = Utils.findRequiredViewAsType(source, R.id.iv_service, "field 'ivService'", ImageView.class);
    target.ivStaff = Utils.findRequiredViewAsType(source, R.id.iv_staff, "field 'ivStaff'", ImageView.class);
    target.ivMine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'ivMine'", ImageView.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.tv_service, "field 'tvService'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_service, "field 'llService' and method 'onViewClicked'");
    target.llService = Utils.castView(view, R.id.ll_service, "field 'llService'", RelativeLayout.class);
    llServiceView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one, so a
    // rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // badgeView is looked up as a plain View, with no cast.
    target.badgeView = Utils.findRequiredView(source, R.id.badge_view, "field 'badgeView'");
    target.tvStaff = Utils.findRequiredViewAsType(source, R.id.tv_staff, "field 'tvStaff'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_staff, "field 'llStaff' and method 'onViewClicked'");
    target.llStaff = Utils.castView(view, R.id.ll_staff, "field 'llStaff'", LinearLayout.class);
    llStaffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvMine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'tvMine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_mine, "field 'llMine' and method 'onViewClicked'");
    target.llMine = Utils.castView(view, R.id.ll_mine, "field 'llMine'", LinearLayout.class);
    llMineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivService = null;
    target.ivStaff = null;
    target.ivMine = null;
    target.tvService = null;
    target.llService = null;
    target.badgeView = null;
    target.tvStaff = null;
    target.llStaff = null;
    target.tvMine = null;
    target.llMine = null;

    // Removing the listeners stops the anonymous click classes from keeping a reference to the
    // activity.
    llServiceView.setOnClickListener(null);
    llServiceView = null;
    llStaffView.setOnClickListener(null);
    llStaffView = null;
    llMineView.setOnClickListener(null);
    llMineView = null;
  }
}
