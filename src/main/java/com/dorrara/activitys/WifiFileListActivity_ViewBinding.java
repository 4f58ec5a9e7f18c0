/*
 * Connects WifiFileListActivity to its layout. The constructor looks up the tab segment, view
 * pager and top bar in the source view and stores them in the activity's fields, and unbind clears
 * those fields again. The constructor must run on the UI thread after the layout exists.
 */
package com.dorrara.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class WifiFileListActivity_ViewBinding<T extends WifiFileListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WifiFileListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'tabSegment'", QMUITabSegment.class);
    target.tabViewPagers = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'tabViewPagers'", ViewPager.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target null and throws, so unbinding twice is an error.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabSegment = null;
    target.tabViewPagers = null;
    target.mTopBar = null;

    this.target = null;
  }
}
