/*
 * Finds the MyphotoActivity views by id, assigns them to the activity's fields, and routes clicks
 * on five views to its onClick. Each view that gets a listener is also kept here, because unbind
 * needs it to detach that listener. unbind nulls the activity's fields, removes the listeners and
 * clears target. Calling unbind a second time throws.
 */
package com.dorrara.activitys.g4module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

public class MyphotoActivity_ViewBinding<T extends MyphotoActivity> implements Unbinder {
  /**
   * Non-null only between construction and unbind. Its null state is what makes a second unbind
   * call fail.
   */
  protected T target;

  /**
   * tv_close has no field on target, so tvCloseView is the only reference to that view. unbind
   * needs it to detach the click listener.
   */
  private View cktvFrontView;

  private View cktvBackView;

  private View tvSelectView;

  private View tvDeleteView;

  private View tvCloseView;

  @UiThread
  public MyphotoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    View view;
    // findRequiredView fails instead of returning null when the id is absent. The description
    // string only feeds the resulting error message.
    view = Utils.findRequiredView(source, R.id.cktv_front, "field 'mCkTextFront' and method 'onClick'");
    target.mCkTextFront = Utils.castView(view, R.id.cktv_front, "field 'mCkTextFront'", CheckedTextView.class);
    cktvFrontView = view;
    // The debouncing listener ignores a click that arrives before the previous one is handled, so
    // a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cktv_back, "field 'mCkTextBack' and method 'onClick'");
    target.mCkTextBack = Utils.castView(view, R.id.cktv_back, "field 'mCkTextBack'", CheckedTextView.class);
    cktvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select, "field 'mCkTextSelectMode' and method 'onClick'");
    target.mCkTextSelectMode = Utils.castView(view, R.id.tv_select, "field 'mCkTextSelectMode'", CheckedTextView.class);
    tvSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = Utils.castView(view, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // tv_close is bound for its click only, so its view is not assigned to any field on target.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    tvCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a repeated unbind, which would otherwise reach the fields below after they have
    // already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.mCkTextFront = null;
    target.mCkTextBack = null;
    target.mCkTextSelectMode = null;
    target.mTvDelete = null;
    target.tv_title = null;

    // The anonymous listeners capture target. Each is detached first, so a view that outlives the
    // binding no longer keeps the activity reachable.
    cktvFrontView.setOnClickListener(null);
    cktvFrontView = null;
    cktvBackView.setOnClickListener(null);
    cktvBackView = null;
    tvSelectView.setOnClickListener(null);
    tvSelectView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    tvCloseView.setOnClickListener(null);
    tvCloseView = null;

    this.target = null;
  }
}
