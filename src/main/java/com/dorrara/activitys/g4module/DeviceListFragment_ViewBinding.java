package com.dorrara.activitys.g4module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class DeviceListFragment_ViewBinding<T extends DeviceListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", QMUIViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.circlePageIndicator = null;
    target.viewPager = null;

    this.target = null;
  }
}
