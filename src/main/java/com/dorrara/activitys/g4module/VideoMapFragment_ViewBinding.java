package com.dorrara.activitys.g4module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.example.R;

/**
 * Binds the video, map and control views of VideoMapFragment. Every click goes to its one onClick,
 * which tells the views apart by id.
 */
public class VideoMapFragment_ViewBinding<T extends VideoMapFragment> implements Unbinder {
  protected T target;

  private View surfaceImageView;

  private View deviceNameView;

  private View deviceAllScreenView;

  private View deviceTakePhotoView;

  private View deviceTakeVideoView;

  private View deviceStopView;

  private View deviceVideoView;

  private View deviceSettingTestView;

  private View deviceWarningView;

  private View devicePhotoView;

  private View deviceSim2View;

  private View findCarView;

  private View gotomineView;

  @UiThread
  public VideoMapFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mSurfaceView'", SurfaceView.class);
    view = Utils.findRequiredView(source, R.id.surface_image, "field 'mSurfaceImage' and method 'onClick'");
    target.mSurfaceImage = Utils.castView(view, R.id.surface_image, "field 'mSurfaceImage'", ImageView.class);
    surfaceImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mapframeLayout = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapframeLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.device_name, "field 'mDeviceName' and method 'onClick'");
    target.mDeviceName = Utils.castView(view, R.id.device_name, "field 'mDeviceName'", TextView.class);
    deviceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutTop = Utils.findRequiredView(source, R.id.layout_top, "field 'mLayoutTop'");
    target.mLayoutMap = Utils.findRequiredView(source, R.id.layout_map, "field 'mLayoutMap'");
    target.mLayoutController = Utils.findRequiredView(source, R.id.layout_controll, "field 'mLayoutController'");
    view = Utils.findRequiredView(source, R.id.device_all_screen, "field 'mButtonAllScreen' and method 'onClick'");
    target.mButtonAllScreen = Utils.castView(view, R.id.device_all_screen, "field 'mButtonAllScreen'", ImageButton.class);
    deviceAllScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_take_photo, "field 'mButtonTakePhoto' and method 'onClick'");
    target.mButtonTakePhoto = Utils.castView(view, R.id.device_take_photo, "field 'mButtonTakePhoto'", ImageButton.class);
    deviceTakePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_take_video, "field 'mButtonTakeVideo' and method 'onClick'");
    target.mButtonTakeVideo = Utils.castView(view, R.id.device_take_video, "field 'mButtonTakeVideo'", ImageButton.class);
    deviceTakeVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSurfaceLayout = Utils.findRequiredView(source, R.id.surfaceLayout, "field 'mSurfaceLayout'");
    view = Utils.findRequiredView(source, R.id.device_stop, "method 'onClick'");
    deviceStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_video, "method 'onClick'");
    deviceVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_setting_test, "method 'onClick'");
    deviceSettingTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_warning, "method 'onClick'");
    deviceWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_photo, "method 'onClick'");
    devicePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_sim_2, "method 'onClick'");
    deviceSim2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.findCarView, "method 'onClick'");
    findCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gotomine, "method 'onClick'");
    gotomineView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSurfaceView = null;
    target.mSurfaceImage = null;
    target.mapframeLayout = null;
    target.mDeviceName = null;
    target.mLayoutTop = null;
    target.mLayoutMap = null;
    target.mLayoutController = null;
    target.mButtonAllScreen = null;
    target.mButtonTakePhoto = null;
    target.mButtonTakeVideo = null;
    target.mSurfaceLayout = null;

    surfaceImageView.setOnClickListener(null);
    surfaceImageView = null;
    deviceNameView.setOnClickListener(null);
    deviceNameView = null;
    deviceAllScreenView.setOnClickListener(null);
    deviceAllScreenView = null;
    deviceTakePhotoView.setOnClickListener(null);
    deviceTakePhotoView = null;
    deviceTakeVideoView.setOnClickListener(null);
    deviceTakeVideoView = null;
    deviceStopView.setOnClickListener(null);
    deviceStopView = null;
    deviceVideoView.setOnClickListener(null);
    deviceVideoView = null;
    deviceSettingTestView.setOnClickListener(null);
    deviceSettingTestView = null;
    deviceWarningView.setOnClickListener(null);
    deviceWarningView = null;
    devicePhotoView.setOnClickListener(null);
    devicePhotoView = null;
    deviceSim2View.setOnClickListener(null);
    deviceSim2View = null;
    findCarView.setOnClickListener(null);
    findCarView = null;
    gotomineView.setOnClickListener(null);
    gotomineView = null;

    this.target = null;
  }
}
