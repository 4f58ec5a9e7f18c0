/*
 * Links the AboutActivity fields to their views. The constructor looks up the top bar and version
 * text in the given view and stores them on the target. unbind clears both fields and the target,
 * so a second unbind throws IllegalStateException.
 */
package com.dorrara.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AboutActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookups: a missing view or a wrong view type fails here instead of leaving a null
    // field.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.app_tv, "field 'mTvAppVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mTvAppVersion = null;

    this.target = null;
  }
}
