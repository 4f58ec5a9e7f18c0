/*
 * Wires the connect and QR buttons of ConnectFragment to its onClick, which tells them apart by
 * view id. The constructor keeps each button in a field so that unbind can remove its listener,
 * and each listener ignores rapid repeat taps.
 */
package com.dorrara.activitys.g4module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

public class ConnectFragment_ViewBinding<T extends ConnectFragment> implements Unbinder {
  protected T target;

  /**
   * These two fields hold the buttons found in the constructor; unbind clears their listeners and
   * then the references.
   */
  private View view2131296325;

  private View view2131296328;

  @UiThread
  public ConnectFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_connect, "method 'onClick'");
    view2131296325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_qrcode, "method 'onClick'");
    view2131296328 = view;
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
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131296325.setOnClickListener(null);
    view2131296325 = null;
    view2131296328.setOnClickListener(null);
    view2131296328 = null;

    this.target = null;
  }
}
