/*
 * Connects FogetPassword's layout to the activity. The constructor looks up the three text fields
 * and the code button and stores them in the activity's fields. It also attaches click listeners
 * on the code button and the modify button that forward to onClick. unbind reverses all of this
 * and may be called only once.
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

public class FogetPassword_ViewBinding<T extends FogetPassword> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listener from the code button.
   */
  private View view2131296326;

  private View view2131296336;

  @UiThread
  public FogetPassword_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
    target.mEtNewpassword = Utils.findRequiredViewAsType(source, R.id.et_newpassword, "field 'mEtNewpassword'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_getcode, "field 'mBtGetCode' and method 'onClick'");
    target.mBtGetCode = Utils.castView(view, R.id.bt_getcode, "field 'mBtGetCode'", Button.class);
    view2131296326 = view;
    // Taps pass through ButterKnife's debouncing listener before reaching onClick, which receives
    // the tapped view so its id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_modify, "method 'onClick'");
    view2131296336 = view;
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
    // A second unbind finds target null and throws here instead of touching the already-cleared
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtUsername = null;
    target.mEtNewpassword = null;
    target.mEtCode = null;
    target.mBtGetCode = null;

    view2131296326.setOnClickListener(null);
    view2131296326 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;

    // Clearing target releases the activity and is what marks the bindings as cleared for the
    // check above.
    this.target = null;
  }
}
