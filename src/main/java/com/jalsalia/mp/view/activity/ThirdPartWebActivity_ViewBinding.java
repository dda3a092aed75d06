/*
 * Wires ThirdPartWebActivity's mContentView to the content_view CommonWebPage in the source view,
 * failing if it is missing or of another type; unbind clears it and throws if called twice.
 */
package com.jalsalia.mp.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.webview.CommonWebPage;

public class ThirdPartWebActivity_ViewBinding implements Unbinder {
  private ThirdPartWebActivity target;

  public ThirdPartWebActivity_ViewBinding(ThirdPartWebActivity target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", CommonWebPage.class);
  }

  @Override
  public void unbind() {
    ThirdPartWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
  }
}
