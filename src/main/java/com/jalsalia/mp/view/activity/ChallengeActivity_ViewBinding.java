/*
 * Binds the WebView field of ChallengeActivity and attaches a click listener to the back view that
 * calls onViewClicked. unbind clears the field, removes the listener and drops the references; a
 * second unbind throws.
 */
package com.jalsalia.mp.view.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class ChallengeActivity_ViewBinding implements Unbinder {
  private ChallengeActivity target;

  private View backView;

  public ChallengeActivity_ViewBinding(final ChallengeActivity target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    backView = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    // DebouncingOnClickListener drops taps that come in quick succession, so a double tap calls
    // finish only once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChallengeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
