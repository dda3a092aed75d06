/*
 * Looks up the four views of AttachmentActivity in the source view and assigns them to the
 * activity's fields; unbind clears them again. Each lookup throws when the view is missing or has
 * another type, and the error message names the field.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class AttachmentActivity_ViewBinding implements Unbinder {
  private AttachmentActivity target;

  public AttachmentActivity_ViewBinding(AttachmentActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.attachmentGridView = Utils.findRequiredViewAsType(source, R.id.attachmentList, "field 'attachmentGridView'", GridView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    AttachmentActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.attachmentGridView = null;
    target.tvEmpty = null;
  }
}
