package com.dorrara.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabs_host = Utils.findRequiredViewAsType(source, R.id.tabs_rg, "field 'tabs_host'", QMUITabSegment.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.tabs_vp, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs_host = null;
    target.viewPager = null;

    this.target = null;
  }
}
