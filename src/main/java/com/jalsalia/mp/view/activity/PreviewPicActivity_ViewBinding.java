/*
 * Finds the preview pager by id for PreviewPicActivity and clears it again in unbind, which throws
 * if it is called a second time.
 */
package com.jalsalia.mp.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.HackyViewPager;

public class PreviewPicActivity_ViewBinding implements Unbinder {
  private PreviewPicActivity target;

  public PreviewPicActivity_ViewBinding(PreviewPicActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view is not a HackyViewPager.
    target.view_pager_preview = Utils.findRequiredViewAsType(source, R.id.view_pager_preview, "field 'view_pager_preview'", HackyViewPager.class);
  }

  @Override
  public void unbind() {
    PreviewPicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager_preview = null;
  }
}
