/*
 * Connects ResetPwdActivity to its layout. The top bar and three text fields are looked up by id,
 * cast and stored on the target. The modify button gets a DebouncingOnClickListener that forwards
 * to target.onClick. unbind nulls those fields, the listener and the target, and throws
 * IllegalStateException if run twice.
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ResetPwdActivity_ViewBinding<T extends ResetPwdActivity> implements Unbinder {
  protected T target;

  private View view2131296336;

  @UiThread
  public ResetPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
    target.mEtOldpassword = Utils.findRequiredViewAsType(source, R.id.et_oldpassword, "field 'mEtOldpassword'", EditText.class);
    target.mEtNewpassword = Utils.findRequiredViewAsType(source, R.id.et_newpassword, "field 'mEtNewpassword'", EditText.class);
    // The modify button has no field. The view is kept only so unbind can remove its listener.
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
    // A null target means unbind has already cleared the bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mEtUsername = null;
    target.mEtOldpassword = null;
    target.mEtNewpassword = null;

    view2131296336.setOnClickListener(null);
    view2131296336 = null;

    this.target = null;
  }
}
