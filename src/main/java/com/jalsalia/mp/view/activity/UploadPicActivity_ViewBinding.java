/*
 * Wires UploadPicActivity's views to their ids in the source view, failing on a missing or
 * mistyped view, attaches click listeners to the take-photo and album layouts that both call
 * onViewClicked, and loads the max-picture tip string. unbind nulls the view fields and removes
 * the two click listeners; calling it twice throws.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class UploadPicActivity_ViewBinding implements Unbinder {
  private UploadPicActivity target;

  /**
   * Kept so unbind can detach the click listener; viewAlbum serves the album layout the same way.
   */
  private View viewTakePhoto;

  private View viewAlbum;

  public UploadPicActivity_ViewBinding(final UploadPicActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvUploadPic = Utils.findRequiredViewAsType(source, R.id.rv_upload_pic, "field 'rvUploadPic'", RecyclerView.class);
    target.tvTextNum = Utils.findRequiredViewAsType(source, R.id.tv_text_num, "field 'tvTextNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_take_photo, "field 'llTakePhoto' and method 'onViewClicked'");
    target.llTakePhoto = Utils.castView(view, R.id.ll_take_photo, "field 'llTakePhoto'", LinearLayout.class);
    viewTakePhoto = view;
    // Butter Knife's debouncing listener ignores further clicks until the main thread has run once
    // more, so quick repeat taps are dropped before reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_album, "field 'llAlbum' and method 'onViewClicked'");
    target.llAlbum = Utils.castView(view, R.id.ll_album, "field 'llAlbum'", LinearLayout.class);
    viewAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // String fields are read once at bind time from the source view's resources and left in place
    // by unbind.
    target.maxPicTip = source.getContext().getResources().getString(R.string.select_pic_max_tip);
  }

  @Override
  public void unbind() {
    UploadPicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.rvUploadPic = null;
    target.tvTextNum = null;
    target.llTakePhoto = null;
    target.llAlbum = null;

    // Removes the listeners so the views no longer call into the activity after unbinding.
    viewTakePhoto.setOnClickListener(null);
    viewTakePhoto = null;
    viewAlbum.setOnClickListener(null);
    viewAlbum = null;
  }
}
