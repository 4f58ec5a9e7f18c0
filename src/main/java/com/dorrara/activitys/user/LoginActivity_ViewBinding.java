/*
 * Binds LoginActivity's two text fields and wires click listeners on the register, login and
 * forgot-password views. Each listener forwards the tapped view to onClick, whose id selects the
 * action. unbind clears the activity's fields, detaches each listener and drops the activity
 * reference. Calling unbind a second time throws IllegalStateException.
 */
package com.dorrara.activitys.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * These three view fields hold the clickable views only so unbind can remove their listeners.
   */
  private View view2131296329;

  private View view2131296335;

  private View view2131296442;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    // The register view only gets a click handler, and no activity field is assigned for it.
    view = Utils.findRequiredView(source, R.id.bt_register, "method 'onClick'");
    view2131296329 = view;
    // Taps are debounced by ButterKnife before being forwarded to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    view2131296335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_password, "method 'onClick'");
    view2131296442 = view;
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
    // Guards against a repeated unbind, which would otherwise call setOnClickListener on the
    // already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtUsername = null;
    target.mEtPassword = null;

    view2131296329.setOnClickListener(null);
    view2131296329 = null;
    view2131296335.setOnClickListener(null);
    view2131296335 = null;
    view2131296442.setOnClickListener(null);
    view2131296442 = null;

    this.target = null;
  }
}
