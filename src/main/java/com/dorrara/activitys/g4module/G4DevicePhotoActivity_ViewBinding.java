/*
 * Connects the activity's fields and click handling to a root view: each id is looked up, cast to
 * its field's type and stored in the target, and five clickable views pass their clicks to
 * target.onClick. unbind undoes this by nulling the fields, removing the listeners and dropping
 * the target, and it throws if called a second time.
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

public class G4DevicePhotoActivity_ViewBinding<T extends G4DevicePhotoActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept only so that unbind can remove their listeners.
   */
  private View view2131296357;

  private View view2131296356;

  private View view2131296734;

  private View view2131296729;

  private View view2131296731;

  @UiThread
  public G4DevicePhotoActivity_ViewBinding(final T target, View source) {
    // findRequiredView throws when an id is missing from source, so a layout without any of these
    // views fails here instead of later.
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cktv_front, "field 'mCkTextFront' and method 'onClick'");
    target.mCkTextFront = Utils.castView(view, R.id.cktv_front, "field 'mCkTextFront'", CheckedTextView.class);
    view2131296357 = view;
    // DebouncingOnClickListener ignores a second click until the first has been dispatched, so a
    // quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cktv_back, "field 'mCkTextBack' and method 'onClick'");
    target.mCkTextBack = Utils.castView(view, R.id.cktv_back, "field 'mCkTextBack'", CheckedTextView.class);
    view2131296356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select, "field 'mCkTextSelectMode' and method 'onClick'");
    target.mCkTextSelectMode = Utils.castView(view, R.id.tv_select, "field 'mCkTextSelectMode'", CheckedTextView.class);
    view2131296734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = Utils.castView(view, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_close has no field, so only its view is kept, for unbind.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    view2131296729 = view;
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
    // A second call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Afterwards recyclerView is null, which the activity's query callback checks before it builds
    // an adapter.
    target.recyclerView = null;
    target.mCkTextFront = null;
    target.mCkTextBack = null;
    target.mCkTextSelectMode = null;
    target.mTvDelete = null;

    view2131296357.setOnClickListener(null);
    view2131296357 = null;
    view2131296356.setOnClickListener(null);
    view2131296356 = null;
    view2131296734.setOnClickListener(null);
    view2131296734 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131296729.setOnClickListener(null);
    view2131296729 = null;

    this.target = null;
  }
}
