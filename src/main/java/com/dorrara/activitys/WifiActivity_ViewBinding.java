/*
 * Binds WifiActivity's views from a root view. The constructor looks up each required view by id,
 * stores eight of them in the activity's fields, and attaches debounced click listeners: the zoom
 * button forwards to OnButtonClick and five other buttons forward to OnClick. The six clicked
 * views are also kept in this object's own fields so that unbind can detach their listeners.
 * unbind clears the activity's fields, those listeners and the target, and a second call throws.
 */
package com.dorrara.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class WifiActivity_ViewBinding<T extends WifiActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; a null here is how unbind detects that
   * it already ran.
   */
  protected T target;

  /**
   * These six fields keep the views that received click listeners, including three that have no
   * activity field, so unbind can reach them.
   */
  private View view2131296320;

  private View view2131296321;

  private View view2131296323;

  private View view2131296759;

  private View view2131296319;

  private View view2131296322;

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong type, so a
   * layout without any of these ids fails at bind time. The quoted description strings only feed
   * those error messages.
   */
  @UiThread
  public WifiActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.surface_frame = Utils.findRequiredViewAsType(source, R.id.video_surface_frame, "field 'surface_frame'", FrameLayout.class);
    target.surface_view = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surface_view'", SurfaceView.class);
    target.topController = Utils.findRequiredViewAsType(source, R.id.topController, "field 'topController'", FrameLayout.class);
    target.record_time = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'record_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.video_zoom, "field 'video_zoom' and method 'OnButtonClick'");
    target.video_zoom = Utils.castView(view, R.id.video_zoom, "field 'video_zoom'", ImageButton.class);
    view2131296759 = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier one has been handled,
    // so fast double taps reach the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btRecord, "field 'btRecord' and method 'OnClick'");
    target.btRecord = Utils.castView(view, R.id.btRecord, "field 'btRecord'", Button.class);
    view2131296321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btSwitch, "field 'btSwitch' and method 'OnClick'");
    target.btSwitch = Utils.castView(view, R.id.btSwitch, "field 'btSwitch'", Button.class);
    view2131296323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    // The photo, file-list and setting buttons get only a click listener and no activity field,
    // all routed to the same OnClick, which must tell them apart by the view passed in.
    view = Utils.findRequiredView(source, R.id.btPhoto, "method 'OnClick'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btFileList, "method 'OnClick'");
    view2131296319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btSetting, "method 'OnClick'");
    view2131296322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Nulls the activity's view fields before detaching listeners, then drops the target, so neither
   * the activity nor the listeners keep references after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.surface_frame = null;
    target.surface_view = null;
    target.topController = null;
    target.record_time = null;
    target.video_zoom = null;
    target.btRecord = null;
    target.btSwitch = null;
    target.mTopBar = null;

    view2131296759.setOnClickListener(null);
    view2131296759 = null;
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
    view2131296323.setOnClickListener(null);
    view2131296323 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131296319.setOnClickListener(null);
    view2131296319 = null;
    view2131296322.setOnClickListener(null);
    view2131296322 = null;

    this.target = null;
  }
}
