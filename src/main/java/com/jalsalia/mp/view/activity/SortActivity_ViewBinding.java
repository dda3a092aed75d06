/*
 * Looks up SortActivity's five views by id and assigns them to its fields; unbind nulls them and
 * throws if called a second time.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;

public class SortActivity_ViewBinding implements Unbinder {
  private SortActivity target;

  /**
   * Any id missing from source makes findRequiredViewAsType throw, naming the field.
   */
  public SortActivity_ViewBinding(SortActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvTodo = Utils.findRequiredViewAsType(source, R.id.rv_todo, "field 'rvTodo'", RecyclerView.class);
    target.rvRest = Utils.findRequiredViewAsType(source, R.id.rv_rest, "field 'rvRest'", RecyclerView.class);
    target.tvNoHiddenHint = Utils.findRequiredViewAsType(source, R.id.tv_no_hidden_hint, "field 'tvNoHiddenHint'", TextView.class);
    target.tvNoDisplayHint = Utils.findRequiredViewAsType(source, R.id.tv_no_display_hint, "field 'tvNoDisplayHint'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is cleared first so a repeated unbind hits the exception.
    SortActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvTodo = null;
    target.rvRest = null;
    target.tvNoHiddenHint = null;
    target.tvNoDisplayHint = null;
  }
}
