/*
 * Binds SelectPicActivity to its layout the ButterKnife way: it looks up views by id in source,
 * casts them into the activity's fields, wires the four clickable views to onViewClicked, and
 * loads the two bound strings. unbind reverses this and may only be called once.
 */
package com.jalsalia.mp.view.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class SelectPicActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private SelectPicActivity target;

  /**
   * Kept only so unbind can remove the click listeners it set.
   */
  private View ivBackView;
  private View tvConfirmView;
  private View tvDirView;
  private View tvPreviewView;

  /**
   * Each findRequiredView call throws if the id is missing from source, naming the field in the
   * message, so a layout missing any of these ids fails here.
   */
  public SelectPicActivity_ViewBinding(final SelectPicActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap reaches onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // gvPic and llBottom are bound without click handling; grid taps go through the item listener
    // set in initViews.
    target.gvPic = Utils.findRequiredViewAsType(source, R.id.gv_pic, "field 'gvPic'", GridView.class);
    view = Utils.findRequiredView(source, R.id.tv_dir, "field 'tvDir' and method 'onViewClicked'");
    target.tvDir = Utils.castView(view, R.id.tv_dir, "field 'tvDir'", TextView.class);
    tvDirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tvPreview' and method 'onViewClicked'");
    target.tvPreview = Utils.castView(view, R.id.tv_preview, "field 'tvPreview'", TextView.class);
    tvPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);

    // Strings come from source's context resources, giving the values of the activity's
    // @BindString fields.
    Resources res = source.getContext().getResources();
    target.preview = res.getString(R.string.select_pic_preview);
    target.confirm = res.getString(R.string.select_pic_done);
  }

  /**
   * Clears the view fields and detaches listeners so the views no longer call into the activity;
   * calling it twice throws.
   */
  @Override
  public void unbind() {
    SelectPicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvConfirm = null;
    target.gvPic = null;
    target.tvDir = null;
    target.tvPreview = null;
    target.llBottom = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    tvDirView.setOnClickListener(null);
    tvDirView = null;
    tvPreviewView.setOnClickListener(null);
    tvPreviewView = null;
  }
}
