/*
 * Connects RegisterActivity to its layout. The constructor looks up the four text fields and the
 * get-code button by id, casts each one, stores it in the target's fields, and gives both buttons
 * a DebouncingOnClickListener that forwards to target.onClick. unbind reverses this by nulling
 * those fields, the listeners and then the target, so a second unbind throws
 * IllegalStateException.
 */
package com.dorrara.activitys.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  private View view2131296326;

  private View view2131296329;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtRePassword = Utils.findRequiredViewAsType(source, R.id.et_repeatpassword, "field 'mEtRePassword'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    // The get-code view is stored in a field and also given a listener, so it is found once and
    // then cast. A missing id or a wrong type fails with the quoted field description.
    view = Utils.findRequiredView(source, R.id.bt_getcode, "field 'mBtGetCode' and method 'onClick'");
    target.mBtGetCode = Utils.castView(view, R.id.bt_getcode, "field 'mBtGetCode'", Button.class);
    view2131296326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The register button has no field, only a listener, so the view is kept just so unbind can
    // remove that listener.
    view = Utils.findRequiredView(source, R.id.bt_register, "method 'onClick'");
    view2131296329 = view;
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
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtUsername = null;
    target.mEtPassword = null;
    target.mEtRePassword = null;
    target.mEtCode = null;
    target.mBtGetCode = null;

    view2131296326.setOnClickListener(null);
    view2131296326 = null;
    view2131296329.setOnClickListener(null);
    view2131296329 = null;

    this.target = null;
  }
}
