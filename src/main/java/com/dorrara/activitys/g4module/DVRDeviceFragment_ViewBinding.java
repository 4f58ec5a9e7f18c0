/*
 * Connects DVRDeviceFragment to its view. Two text views are stored in the fragment's fields, and
 * five clickable views (edit name, 4G connect, Wi-Fi connect, SIM and delete) all route to the
 * single onClick, which must tell them apart by id. Each clickable view is kept in a private field
 * so that unbind can detach its listener and drop the reference. Any of these ids missing from the
 * layout makes the constructor throw.
 */
package com.dorrara.activitys.g4module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

public class DVRDeviceFragment_ViewBinding<T extends DVRDeviceFragment> implements Unbinder {
  protected T target;

  private View view2131296506;

  private View view2131296324;

  private View view2131296331;

  private View view2131296393;

  private View view2131296381;

  @UiThread
  public DVRDeviceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The text views are assigned straight into the fragment, so those fields must be reachable
    // from this package.
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'mDeviceStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_edit_device_name, "method 'onClick'");
    view2131296506 = view;
    // Debouncing listeners drop a tap that arrives before the previous one has been handled, so a
    // quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_4g_connect, "method 'onClick'");
    view2131296324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_wifi_connect, "method 'onClick'");
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_sim, "method 'onClick'");
    view2131296393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_device, "method 'onClick'");
    view2131296381 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment's view fields are cleared first, so the fragment holds no views once unbind
    // returns.
    target.mDeviceName = null;
    target.mDeviceStatus = null;

    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296324.setOnClickListener(null);
    view2131296324 = null;
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131296393.setOnClickListener(null);
    view2131296393 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;

    this.target = null;
  }
}
