/*
 * Binds the content_view element to CommonWebActivity.mContentView as a CommonWebPage and throws
 * if it is missing or has another type. unbind sets the field to null and throws when it is called
 * twice.
 */
package com.jalsalia.mp.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.webview.CommonWebPage;

public class CommonWebActivity_ViewBinding implements Unbinder {
  private CommonWebActivity target;

  public CommonWebActivity_ViewBinding(CommonWebActivity target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", CommonWebPage.class);
  }

  @Override
  public void unbind() {
    CommonWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
  }
}
