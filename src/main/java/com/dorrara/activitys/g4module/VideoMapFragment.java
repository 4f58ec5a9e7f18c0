/*
 * Shows a device's live video above a map that tracks the device's last reported position, and
 * offers controls for the device. The surface callbacks create and release a TutkDecoder and
 * register it as the audio/video listener of the shared TutkClient. EventBus messages start
 * decoding or leave full screen. startTimer polls the device position every five seconds and moves
 * a single map marker. resetSurfaceSize switches between full-screen video and the split
 * video-and-map layout by stopping or restarting that polling and releasing or rebuilding the map.
 * The stored coordinates later feed external navigation apps chosen by language setting or system
 * locale.
 */
package com.dorrara.activitys.g4module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.tortetec.gps.NVTKitGPS;
import com.tortetec.map.MapClickListener;
import com.tortetec.map.NvtMapKit;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.MyApplication;
import com.dorrara.base.RxLazyFragment;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.entity.MessageWrap;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.DeviceService;
import com.dorrara.network.g4models.api.NetDeviceService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.MapUtil;
import com.dorrara.utils.SPUtils;
import com.tutk.Callback.VideoSizeChangedListener;
import com.tutk.TutkClient;
import com.tutk.TutkDecoder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own surface callback, video size listener and touch listener, so the fragment's
 * lifecycle and the surface's lifecycle together decide when a decoder exists.
 */
public class VideoMapFragment extends RxLazyFragment implements SurfaceHolder.Callback, VideoSizeChangedListener, View.OnTouchListener {
    @BindView(R.id.surfaceview)
    SurfaceView mSurfaceView;

    @BindView(R.id.surface_image)
    ImageView mSurfaceImage;

    @BindView(R.id.map_container)
    FrameLayout mapframeLayout;

    @BindView(R.id.device_name)
    TextView mDeviceName;

    @BindView(R.id.layout_top)
    View mLayoutTop;

    @BindView(R.id.layout_map)
    View mLayoutMap;
    @BindView(R.id.layout_controll)
    View mLayoutController;

    @BindView(R.id.device_all_screen)
    ImageButton mButtonAllScreen;

    @BindView(R.id.device_take_photo)
    ImageButton mButtonTakePhoto;
    @BindView(R.id.device_take_video)
    ImageButton mButtonTakeVideo;

    @BindView(R.id.surfaceLayout)
    View mSurfaceLayout;
    private RelativeLayout.LayoutParams layoutParamsSV = null;
    private VideoMapFragment.VideoMapInterface videoMapInterface;
    TutkClient tutkClient;
    /**
     * Plain, bd09 and gcj09 coordinate pairs, where y is passed as latitude and x as longitude.
     * Each pair stays 0 until a position response succeeds. The click handlers treat 0 as having
     * no position yet.
     */
    private double gps_x, gps_y, gps_bd09_x, gps_bd09_y, gps_gcj09_x, gps_gcj09_y;
    private NetDeviceService netDeviceService;
    private DeviceInfo deviceInfo;
    private Disposable mDisposable;
    /**
     * Handle returned by NvtMapKit.addMarker. It is null until the first fix and reset to null
     * when full screen releases the map, so the next successful response adds the marker again
     * instead of moving one that is gone.
     */
    Object marker;
    TutkDecoder tutkDecoder;

    /**
     * Must be called before the view is created: surfaceCreated reads the Tutk UID from deviceInfo
     * without a null check, and startTimer does nothing while it is null. Returns this so it can
     * be chained after construction.
     */
    public VideoMapFragment updateData(DeviceInfo info) {
        this.deviceInfo = info;
        return this;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.g4_videomap_fragment;
    }


    /**
     * Runs each time the surface appears. A new decoder is bound to this holder because
     * surfaceDestroyed released the previous one. The client singleton and its UID are set only
     * once, but the listener is set again on every call so the client feeds the current decoder.
     * The overlay image is shown because playback has to be started again by tapping it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CommonUtil.log("VideoMapFragment surfaceCreated......");
        if (mSurfaceImage != null)
            mSurfaceImage.setVisibility(View.VISIBLE);
        if (tutkDecoder == null) {
            tutkDecoder = new TutkDecoder(holder, this);
        }
        if (tutkClient == null) {
            tutkClient = TutkClient.getInstance();
            tutkClient.setUid(deviceInfo.getTutkuid());
        }
        tutkClient.setAvDataListener(tutkDecoder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Stops playback before releasing the decoder, so the client is told to stop playing before
     * the decoder goes away. Nulling the field makes a DECODEC_START message that arrives in
     * between do nothing, and lets the next surfaceCreated build a fresh decoder.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CommonUtil.log("VideoMapFragment surfaceDestroyed......");
        tutkClient.setPlaying(false);
        if (tutkDecoder != null) {
            tutkDecoder.release();
            tutkDecoder = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each ACTION_DOWN on the video toggles the control bar between VISIBLE and GONE.
        // Returning false leaves the event unconsumed.
        if (v.getId() == R.id.surfaceview) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLayoutController.setVisibility(mLayoutController.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * Callback type that can be stored and read through the accessors below; this class never
     * calls it.
     */
    interface VideoMapInterface {
        void VideoMapUpdateFragment(String state);
    }

    public VideoMapInterface getVideoMapInterface() {
        return videoMapInterface;
    }

    public void setVideoMapInterface(VideoMapInterface videoMapInterface) {
        this.videoMapInterface = videoMapInterface;
    }

    @Override
    public void finishCreateView(Bundle state) {
        // The window stays on and hardware accelerated while the video is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        // Registered here and unregistered in onDestroyView, so messages are received only while
        // the view exists.
        EventBus.getDefault().register(this);
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnTouchListener(this);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MAP", Context.MODE_PRIVATE);
        // A stored type of 2 selects the Google map. Any other value, including the default 1 when
        // nothing is stored, selects the Baidu map.
        int maptype = sharedPreferences.getInt("type", 1);
        if (maptype == 2) {//google
            maptype = 2;
        } else {
            maptype = 1;
        }
        if (maptype == 1) {
            NvtMapKit.creatBaiduMap(getApplicationContext(), getActivity(), mapframeLayout, mapClickListener);
        } else if (maptype == 2) {
            try {
                // The saved state is passed only here. The rebuild in resetSurfaceSize passes
                // null.
                NvtMapKit.creatGoogleMap(getApplicationContext(), getActivity(), mapframeLayout, mapClickListener, state);
            } catch (Exception ex) {
                //发生了错误，要切换到百度地图
                sharedPreferences.edit().putInt("type", 1).apply();
                // After a failed Google map setup, type 1 is saved so later screens go straight to
                // Baidu, and leftover overlays are cleared before the Baidu map is built in the
                // same container.
                NvtMapKit.clearAllOverlay();
                NvtMapKit.creatBaiduMap(getApplicationContext(), getActivity(), mapframeLayout, mapClickListener);
            }
        }
        // Zoom level 14 is set after either map is created, because the same call is applied to
        // whichever map was built.
        NvtMapKit.setZoomLevel(14);
        if (mDeviceName != null && deviceInfo != null)
            mDeviceName.setText(deviceInfo.getName());
        // Polling starts only after the map exists, because the first response adds the marker to
        // it.
        startTimer();
    }

    // POSTING: code 23 is handled on the video thread that posts it, so the decoder exists before
    // that thread hands over the first frame; code 16 comes from the main thread.
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetMessage(MessageWrap messageWrap) {
        // Both codes are checked on their own, so a message carrying one code triggers only its
        // own branch.
        if (messageWrap.code == MessageWrap.EXIT_ALLSCREEN) {
            //开启或关闭全屏
            resetSurfaceSize(false);
        }
        if (messageWrap.code == MessageWrap.DECODEC_START) {
            // The message is passed to the decoder as the start argument. Before surfaceCreated or
            // after surfaceDestroyed the decoder is null and the message is dropped.
            if (tutkDecoder != null)
                tutkDecoder.startDecode(messageWrap.message);
        }
    }

    @OnClick({R.id.device_stop, R.id.device_all_screen, R.id.device_video, R.id.device_setting_test, R.id.device_take_photo, R.id.device_take_video, R.id.device_warning, R.id.device_photo, R.id.device_sim_2, R.id.device_name, R.id.findCarView, R.id.gotomine, R.id.surface_image})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_photo:
                // The buttons that open other screens show the overlay first. onPause stops
                // playback, so on return the overlay covers the stopped video until it is tapped
                // again.
                mSurfaceImage.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getActivity(), G4DevicePhotoActivity.class);
                startActivity(intent);
                break;
            case R.id.device_sim_2:
                mSurfaceImage.setVisibility(View.VISIBLE);
                Intent sim = new Intent(getActivity(), G4DeviceSimActivity.class);
                sim.putExtra("imsi", deviceInfo.getImsi());
                startActivity(sim);
                break;
            case R.id.device_warning:
                mSurfaceImage.setVisibility(View.VISIBLE);
                Intent settting = new Intent(getActivity(), G4DeviceSettingActivity.class);
                startActivity(settting);
                break;
            case R.id.device_video:
                mSurfaceImage.setVisibility(View.VISIBLE);
                Intent video = new Intent(getActivity(), G4DeviceVideoActivity.class);
                startActivity(video);
                break;
            case R.id.surface_image:
                // Playback is started on the application's single-thread executor, which keeps the
                // call off the main thread and queues repeated taps one after another. It is
                // started only when a decoder exists, but the overlay is hidden either way.
                if (tutkDecoder != null) {
                    ((MyApplication) getActivity().getApplication()).singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (tutkClient != null)
                                tutkClient.startVideoAndAudioPlay();
                        }
                    });
                }
                mSurfaceImage.setVisibility(View.GONE);

                break;
            case R.id.device_name:
                showEditDeviceNameDialog();
                break;
            case R.id.findCarView:
                // Navigation needs a position, so the tap is ignored until both plain coordinates
                // are non-zero.
                if (gps_x == 0 || gps_y == 0)
                    return;
                StartMapAndFindCar();
                break;
            case R.id.gotomine:
                if (gps_bd09_y == 0 || gps_bd09_x == 0) return;
                // Centres the in-app map on the bd09 pair, latitude (y) first.
                NvtMapKit.setCameraToCoordinate(gps_bd09_y, gps_bd09_x);

                break;
            case R.id.device_take_photo:
                // The button stays disabled until the request reports a result or an error, which
                // stops duplicate requests. Argument 0 is the photo request; the video button
                // below sends 1.
                mButtonTakePhoto.setEnabled(false);
                DeviceService.takePhotos3sVideo(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mButtonTakePhoto.setEnabled(true);
                        if (aBoolean) {
                            Toast.makeText(getActivity(), "拍照成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mButtonTakePhoto.setEnabled(true);
                    }
                });
                break;
            case R.id.device_take_video:
                mButtonTakeVideo.setEnabled(false);
                DeviceService.takePhotos3sVideo(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mButtonTakeVideo.setEnabled(true);
                        if (aBoolean) {
                            Toast.makeText(getActivity(), "拍小视频成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mButtonTakeVideo.setEnabled(true);
                    }
                });
                break;
            case R.id.device_all_screen:
                //切换全屏
                mButtonAllScreen.setEnabled(false);
                // Toggles from the host's current flag, so the host must be a MainActivity. The
                // button is re-enabled straight after, because resetSurfaceSize finishes its work
                // on the main thread.
                resetSurfaceSize(!((MainActivity) getActivity()).isAllScreen);
                mButtonAllScreen.setEnabled(true);
                break;
            case R.id.device_setting_test:
                break;
            case R.id.device_stop:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        CommonUtil.log("VideoMapFragment onResume......");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        CommonUtil.log("VideoMapFragment onDestroyView......");
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        CommonUtil.log("VideoMapFragment onDestroy......");
        super.onDestroy();
        ((MyApplication) getActivity().getApplication()).connectThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TutkClient.getInstance().destoryConnect();
            }
        });

        // Ends the five-second position polling started by startTimer.
        stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonUtil.log("VideoMapFragment onPause......");
        // Only the playing flag is cleared here. The decoder is released in surfaceDestroyed.
        if (tutkClient != null)
            tutkClient.setPlaying(false);
    }

    /**
     * true enters landscape full-screen video: polling stops, the video fills the screen, the map
     * views are hidden and the map is released. false returns to portrait with video 250 dp tall,
     * shows the views, rebuilds the map from the stored type and restarts polling. The host's
     * isAllScreen flag is set in both branches, and onClick reads it to pick the next state.
     */
    private void resetSurfaceSize(boolean fullScreen) {
        if (fullScreen) {
            //设置全屏显示
            mButtonAllScreen.setBackgroundResource(R.drawable.icon_action_half);
            stopTimer();
            ((MainActivity) (getActivity())).setAllScreen(true);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSurfaceLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params1);
            mLayoutTop.setVisibility(View.GONE);
            mLayoutMap.setVisibility(View.GONE);
            mapframeLayout.setVisibility(View.GONE);
            // Once the map is released the old marker handle is useless, so it is cleared and the
            // first fix after returning adds a new marker.
            NvtMapKit.releaseMap();
            marker = null;
            return;
        } else {
            mButtonAllScreen.setBackgroundResource(R.drawable.icon_action_allscreen);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The height is converted from dp to pixels for the current density, for example 250
            // dp at density 3.0 gives 750 px. The same height is used for the container and the
            // surface view.
            int Videoheight = QMUIDisplayHelper.dp2px(getActivity(), 250);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Videoheight);
            mSurfaceLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Videoheight);

            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params1);

            mLayoutTop.setVisibility(View.VISIBLE);
            mLayoutMap.setVisibility(View.VISIBLE);
            // The control bar is shown again here even if a tap on the video had hidden it.
            mLayoutController.setVisibility(View.VISIBLE);
            mapframeLayout.setVisibility(View.VISIBLE);
            ((MainActivity) (getActivity())).setAllScreen(false);
            int maptype = getActivity().getSharedPreferences("MAP", Context.MODE_PRIVATE).getInt("type", 1);
            if (maptype == 2) {//google
                maptype = 2;
            } else {
                maptype = 1;
            }
            if (maptype == 1) {
                NvtMapKit.creatBaiduMap(getApplicationContext(), getActivity(), mapframeLayout, mapClickListener);
            } else if (maptype == 2) {
                try {
                    NvtMapKit.creatGoogleMap(getApplicationContext(), getActivity(), mapframeLayout, mapClickListener, null);
                } catch (Exception ex) {
                    // In this fallback the stored type is left at 2 and overlays are not cleared,
                    // so each return from full screen tries the Google map first.
                    NvtMapKit.creatBaiduMap(getApplicationContext(), getActivity(), mapframeLayout, mapClickListener);
                }
            }
            NvtMapKit.setZoomLevel(14);
            startTimer();
        }
    }

    /**
     * 启动gps轮询
     */
    private void startTimer() {
        // Without a device there is no IMEI to query, so polling is not started.
        if (deviceInfo == null) return;
        // Polling stores the service in a field that showEditDeviceNameDialog also uses, so the
        // rename dialog needs startTimer to have run with a device.
        netDeviceService = RetrofitHelper.getDeviceAPI();
        String Authorization = (String) SPUtils.get(getApplicationContext(), "Authorization", "");
        String imei = deviceInfo.getImei();
        // Any running interval is disposed first, so repeated calls keep at most one polling
        // stream.
        stopTimer();
        // Observable.interval emits its first tick only after 5000 ms, so this one-off request
        // places the car on the map at once. It is not stored in mDisposable, so stopTimer does
        // not cancel it.
        netDeviceService.lastPosition(Authorization, imei).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NvResponse>() {
            @Override
            public void accept(NvResponse nvResponse) throws Exception {
                // Only error code 1 is handled as success. Any other code just logs, leaving the
                // previous coordinates in place.
                if (nvResponse.getErrorCode() == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject((String) nvResponse.getData());
                        // The JSON holds integers scaled by one million. For example, x =
                        // 121473700 becomes 121.4737 and y = 31230400 becomes 31.2304. y is then
                        // used as latitude.
                        gps_x = jsonObject.getLong("x") / 1000000.0;
                        gps_y = jsonObject.getLong("y") / 1000000.0;
                        CommonUtil.xxxlog("gps_x=>" + gps_x + "-----gps_y=>" + gps_y);
                        // Only the first fix centres the camera and adds the marker. This one-off
                        // response never moves an existing marker; the interval ticks do that.
                        if (marker == null) {
                            //第一次需要加载这个点
                            NvtMapKit.setCameraToCoordinate(gps_y, gps_x);
                            NVTKitGPS nvtkitPointCurrent = new NVTKitGPS(false, gps_y, gps_x);
                            marker = NvtMapKit.addMarker(nvtkitPointCurrent.lat, nvtkitPointCurrent.lng, "Car", R.drawable.icon_center_point);
                            NvtMapKit.moveMarker(marker, nvtkitPointCurrent);
                        }
                        // The bd09 and gcj09 pairs use the same scaling. A missing key throws
                        // JSONException, and any fields read before it keep their new values.
                        gps_bd09_x = jsonObject.getLong("bd09_x") / 1000000.0;
                        gps_bd09_y = jsonObject.getLong("bd09_y") / 1000000.0;
                        gps_gcj09_x = jsonObject.getLong("gcj09_x") / 1000000.0;
                        gps_gcj09_y = jsonObject.getLong("gcj09_y") / 1000000.0;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtil.xxxlog("gps get error");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                CommonUtil.xxxlog("gps onError ");
            }
        });
        // Each tick makes a new request. flatMap lets responses from overlapping requests arrive
        // out of order, and the last one to arrive sets the fields.
        Observable.interval(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).flatMap(new Function<Long, Observable<NvResponse>>() {
            @Override
            public Observable<NvResponse> apply(Long ticks) throws Exception {
                // Authorization and imei are captured when the timer starts. A new token or device
                // takes effect only after startTimer runs again. A failed request is skipped, so
                // the next tick asks again.
                return netDeviceService.lastPosition(Authorization, imei).subscribeOn(Schedulers.io())
                        .onErrorResumeNext(Observable.<NvResponse>empty());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<NvResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                CommonUtil.xxxlog("gps onSubscribe ");
                // The subscription is kept so stopTimer can cancel the interval together with any
                // request in flight.
                mDisposable = d;
            }

            @Override
            public void onNext(NvResponse nvResponse) {
                // Parsed the same way as the first response. The difference is that an existing
                // marker is moved to each new fix.
                if (nvResponse.getErrorCode() == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject((String) nvResponse.getData());
                        gps_x = jsonObject.getLong("x") / 1000000.0;
                        gps_y = jsonObject.getLong("y") / 1000000.0;
                        CommonUtil.xxxlog("gps_x=>" + gps_x + "-----gps_y=>" + gps_y);
                        if (marker == null) {
                            //第一次需要加载这个点
                            NvtMapKit.setCameraToCoordinate(gps_y, gps_x);
                            NVTKitGPS nvtkitPointCurrent = new NVTKitGPS(false, gps_y, gps_x);
                            marker = NvtMapKit.addMarker(nvtkitPointCurrent.lat, nvtkitPointCurrent.lng, "Car", R.drawable.icon_center_point);
                            NvtMapKit.moveMarker(marker, nvtkitPointCurrent);
                        } else {
                            NVTKitGPS nvtkitPointCurrent = new NVTKitGPS(false, gps_y, gps_x);
                            NvtMapKit.moveMarker(marker, nvtkitPointCurrent);
                        }
                        gps_bd09_x = jsonObject.getLong("bd09_x") / 1000000.0;
                        gps_bd09_y = jsonObject.getLong("bd09_y") / 1000000.0;
                        gps_gcj09_x = jsonObject.getLong("gcj09_x") / 1000000.0;
                        gps_gcj09_y = jsonObject.getLong("gcj09_y") / 1000000.0;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtil.xxxlog("gps get error");
                }
            }

            @Override
            public void onError(Throwable e) {
                CommonUtil.xxxlog("gps onError ");
            }

            @Override
            public void onComplete() {
                CommonUtil.xxxlog("gps onComplete ");
            }
        });

    }

    protected void stopTimer() {
        // Cancels only the interval stream, and does nothing if none is running.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private void showEditDeviceNameDialog() {
        // Prefilled with the current name. Confirming with text sends the rename, and cancelling
        // just closes the dialog.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle(R.string.text_edit_device_name)
                .setPlaceholder(R.string.text_new_device_name)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setDefaultText(deviceInfo.getName())
                .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        final CharSequence text = builder.getEditText().getText();
                        // An empty entry keeps the dialog open and shows the placeholder text as a
                        // hint.
                        if (text != null && text.length() > 0) {
                            dialog.dismiss();
                            String Authorization = (String) SPUtils.get(getApplicationContext(), "Authorization", "");
                            int userid = (int) SPUtils.get(getApplicationContext(), "id", 4);


                            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                    .setTipWord(getString(R.string.tip_waiting_edit))
                                    .create();

                            tipDialog.show();
                            // The request is enqueued, so Retrofit runs it off the main thread and
                            // calls back on it. The loading tip is dismissed on every response and
                            // on failure.
                            netDeviceService.updatedevice(Authorization, String.valueOf(userid), String.valueOf(deviceInfo.getId()), text.toString())
                                    .enqueue(new Callback<NvResponse>() {
                                        @Override
                                        public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                                            if (response.body() != null) {
                                                // The label and the shared DeviceInfo change only
                                                // when the server returns code 1. Any other result
                                                // leaves the old name unchanged without a message.
                                                if (response.body().getErrorCode() == 1) {
                                                    mDeviceName.setText(text);
                                                    deviceInfo.setName(text.toString());
                                                    // 19: device list update
                                                    EventBus.getDefault().post(new MessageWrap(MessageWrap.EDIT_COMPELETE, deviceInfo));
                                                }
                                            }
                                            tipDialog.dismiss();
                                        }

                                        @Override
                                        public void onFailure(Call<NvResponse> call, Throwable t) {
                                            tipDialog.dismiss();
                                        }
                                    });
                        } else {
                            Toast.makeText(getActivity(), R.string.text_new_device_name, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Map taps are only logged, and long taps are ignored.
     */
    private MapClickListener mapClickListener = new MapClickListener() {
        @Override
        public void onMapClick(double x, double y) {
            CommonUtil.xxxlog("lat==>" + x + "  lng==>" + y);

        }

        @Override
        public void onMapLongClick(double x, double y) {
        }
    };


    private void StartMapAndFindCar() {
        //选择地图类型
        String language = new DataKeeper(getApplicationContext(), "stored").get("launguage_index", "0");
        if (language.equals("0")) {
            String localeName = Locale.getDefault().toString();
            CommonUtil.log("yuyan==>" + localeName);
            // Matched by substring on the locale string. For example, zh_CN opens the three-app
            // chooser, zh_TW and en_US open Google navigation.
            if (localeName.indexOf("zh") >= 0) {
                if (localeName.indexOf("TW") >= 0) {
                    //台湾
                    startGoogleMap();
                } else {
                    //中国大陆
                    startChinaMap();
                }
            } else
                startGoogleMap();
        } else if (language.equals("1")) {
            //中国大陆
            startChinaMap();
        } else {
            startGoogleMap();
        }
    }

    private void startChinaMap() {

        // Each app receives the coordinate pair it expects: Baidu gets bd09, the other two get
        // gcj09, latitude (y) first. The zeros and null are passed as the start arguments, and the
        // destination is labelled as the car's position.
        String[] items = new String[]{"百度地图", "高德地图", "腾讯地图"};
        new QMUIDialog.CheckableDialogBuilder(getActivity())
                .setCheckedIndex(0)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen app's name is shown before the install check runs.
                        Toast.makeText(getActivity(), "打开" + items[which], Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                        if (which == 0) {
                            //百度地图
                            if (!MapUtil.isBaiduMapInstalled()) {
                                Toast.makeText(getActivity(), "没有百度地图", Toast.LENGTH_SHORT).show();
                            } else {
                                MapUtil.openBaiDuNavi(getActivity(), 0, 0, null, gps_bd09_y, gps_bd09_x, "车的位置");
                            }
                        } else if (which == 1) {
                            //高德地图
                            if (!MapUtil.isGdMapInstalled()) {
                                Toast.makeText(getActivity(), "没有高德地图", Toast.LENGTH_SHORT).show();
                            } else {
                                MapUtil.openGaoDeNavi(getActivity(), 0, 0, null, gps_gcj09_y, gps_gcj09_x, "车的位置");

                            }
                        } else if (which == 2) {
                            //腾讯地图
                            if (!MapUtil.isTencentMapInstalled()) {
                                Toast.makeText(getActivity(), "没有腾讯地图", Toast.LENGTH_SHORT).show();
                            } else {
                                MapUtil.openTencentMap(getActivity(), 0, 0, null, gps_gcj09_y, gps_gcj09_x, "车的位置");
                            }
                        }
                    }
                })
                .show();
    }

    private void startGoogleMap() {
        if (MapUtil.isGoogleMapInstalled()) {
            // Uses the plain pair as latitude,longitude. For example, y = 31.2304 and x = 121.4737
            // give google.navigation:q=31.2304,121.4737.
            String uri = "google.navigation:q=" + gps_y + "," + gps_x;
            Uri gmmIntentUri = Uri.parse(uri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Setting the package sends the intent only to the Google Maps app and skips the app
            // chooser.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else {
            Toast.makeText(getActivity(), "no google map", Toast.LENGTH_SHORT).show();
        }
    }
}
