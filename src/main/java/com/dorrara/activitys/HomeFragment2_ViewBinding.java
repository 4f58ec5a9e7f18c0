package com.dorrara.activitys;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

public class HomeFragment2_ViewBinding<T extends HomeFragment2> extends HomeFragment_ViewBinding<T> {
  private View wifiBtnView;

  @UiThread
  public HomeFragment2_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.wifi_btn, "method 'onWifiClick'");
    wifiBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWifiClick();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    wifiBtnView.setOnClickListener(null);
    wifiBtnView = null;
  }
}
