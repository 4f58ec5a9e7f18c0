/*
 * Plays a local video on a TextureView beside a map that shows the GPS track read from the same
 * file, moving and turning a marker along that track as playback advances. onCreate wires the
 * views, the video controls and the map, and init_Map parses the GPS data on an io thread before
 * drawing the line and marker on the main thread and posting a start request to videoHandler. The
 * MediaPlayer is created only when the texture first becomes available; it then prepares
 * asynchronously, and videoHandler polls every POSITION_INTERVAL until it is prepared before
 * starting it and ticking progress. The handler, map callbacks, seek bar and player listeners
 * share track, mMediaPlayer, mDuration and the follow flag, and track index i is treated
 * throughout as second i of the video.
 */
package com.dorrara.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.tortetec.example.R;
import com.tortetec.gps.NVTKitGPS;
import com.tortetec.map.MapClickListener;
import com.tortetec.map.NvtMapKit;
import com.tortetec.map.NvtPolyLines;
import com.tortetec.util.Util;
import com.tortetec.util.VideoExtractor;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.base.BaseAppCompatActivity;
import com.dorrara.utils.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The activity is its own TextureView listener, so the player's creation and surface attachment
 * follow the texture's lifecycle rather than onCreate.
 */
public class MapVideoActivity extends BaseAppCompatActivity implements TextureView.SurfaceTextureListener {
    // message "what" that starts playback once the player is prepared
    private static final int MSG_VIDEO_RES = 2;
    // message payloads carried in obj
    private static final int MSG_VIDEO_PROGRESS = 268;
    private static final int MSG_VIDEO_COMPLATION = 265;
    /**
     * Compared with the "type" value stored in the "MAP" preferences to choose which map init_Map
     * creates.
     */
    private static final int MAP_TYPE_BAIDU = 1;
    private static final int MAP_TYPE_GOOGLE = 2;

    private String TAG = "MapVideoActivity";
    QMUITopBarLayout mTopBar;
    /**
     * Tracks whether the control and seek bar rows are hidden, set both by taps on the video and
     * by the five-second auto-hide timer.
     */
    private boolean isPanelHide = false;
    private LinearLayout control_relativeLayout;

    private String videoPath;
    private String videoName;
    private RelativeLayout seekbar_relativeLayout;
    private RelativeLayout map_relativeLayout;
    private Button button_play;
    private Surface mSurface;
    private TextView textView_length;
    private TextureView mVideoView;
    private TextView textView_time;
    private SeekBar seekBar_videotime;
    /**
     * Set by mPreparedListener and cleared in onDestroy; the MSG_VIDEO_RES branch keeps re-polling
     * until it is true.
     */
    private boolean mVideoHasPrepared;


    /**
     * True only after a track with at least two points and one usable point has been drawn; it
     * gates all marker movement in the progress tick.
     */
    private boolean isGpsExist = false;

    private MediaPlayer mMediaPlayer = null;

    /**
     * Read from the intent's "type" extra and used only to pick the top bar title; init_Map
     * declares a local of the same name that shadows it.
     */
    private int type;
    /**
     * Total length in milliseconds; stays -1 until the player reports prepared.
     */
    private int mDuration = -1;
    /**
     * Milliseconds between progress ticks and between checks for a prepared player.
     */
    private final int POSITION_INTERVAL = 200;
    /**
     * Written by featchGpsInfo on the io thread and again by the success consumer on the main
     * thread; element i is the point shown at second i.
     */
    NvtPolyLines track;
    Object polylines;
    /**
     * Map handles returned by NvtMapKit; marker is the object later passed to moveMarker and
     * rotateMarker.
     */
    Object marker ;
    /**
     * When true, each progress tick recentres the camera on the marker; a map drag clears it for
     * three seconds and completion sets it again.
     */
    boolean isFollow = true;
    /**
     * Kept only so the Google map can be created with the saved state in init_Map.
     */
    private Bundle savedInstanceState;
    private Disposable mDisposableGetGps;

    private MapClickListener mapClickListener = new MapClickListener() {
        @Override
        public void onMapClick(double lat, double lng) {
            Log.e(TAG, lat + "  " + lng); //original location

            // The returned index is used as a time in seconds: index 12 seeks to 12000 ms, and a
            // negative result leaves playback where it is.
            int index = track.sortLocations(lat, lng,track.getMaxDistance());
            if (index > -1) {
                mMediaPlayer.seekTo(index * 1000);

                // One progress tick refreshes the seek bar, the time labels and the marker
                // immediately, so the map jump shows even while paused.
                Message message = videoHandler.obtainMessage(1, MSG_VIDEO_PROGRESS);
                videoHandler.sendMessage(message);
            }
        }

        @Override
        public void onMapLongClick(double lat, double lng) {

        }
    };
    /**
     * Handles two kinds of messages: a what of MSG_VIDEO_RES is a start request, and any other
     * what is dispatched on the text of obj.
     */
    private Handler videoHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_VIDEO_RES) {
                    // Until onPrepared runs, the request reposts itself every 200 ms, so a start
                    // requested early is carried out once preparation ends.
                    if (mVideoHasPrepared) {
                        mMediaPlayer.start();
                        Message message = videoHandler.obtainMessage(1, MSG_VIDEO_PROGRESS);
                        videoHandler.sendMessage(message);
                    } else {
                        Message message = videoHandler.obtainMessage(MSG_VIDEO_RES);
                        videoHandler.sendMessageDelayed(message, POSITION_INTERVAL);
                    }
                } else {
                    // obtainMessage(1, constant) boxes the int as obj, so its text "268" or "265"
                    // is compared with the constant's string form.
                    String message = msg.obj.toString();
                    if (message.equals(String.valueOf(MSG_VIDEO_PROGRESS))) {
                        if (mMediaPlayer != null) {
                            // Before preparation mDuration is -1; forcing it to 1 keeps the
                            // division below from dividing by zero.
                            if (mDuration <= 0) {
                                mDuration = 1;
                            }
                            // The product is divided as integers and then widened, so 45000 ms of
                            // 120000 ms gives 4500000 / 120000 = 37.
                            float progress = mMediaPlayer.getCurrentPosition() * 100 / mDuration;
                            seekBar_videotime.setProgress((int) progress);

                            int duration = mDuration / 1000;
                            // Whole seconds are split into two-digit minutes and seconds: 120000
                            // ms becomes 120 s and shows "02:00".
                            textView_length.setText(String.format("%02d", duration / 60) + ":" + String.format("%02d", duration % 60));

                            int position = mMediaPlayer.getCurrentPosition() / 1000;
                            textView_time.setText(String.format("%02d", position / 60) + ":" + String.format("%02d", position % 60));
                            // Ticks chain only while the player is playing, so pausing or reaching
                            // the end stops them until the play button posts a new start request.
                            if (mMediaPlayer.isPlaying()) {
                                Message message1 = videoHandler.obtainMessage(1, MSG_VIDEO_PROGRESS);
                                sendMessageDelayed(message1, POSITION_INTERVAL);
                            }
                            if (isGpsExist) { //PLAY MAP ANIMATION
                                // Past the last recorded second the marker stays where the last
                                // tick left it.
                                if (track.size() > position) {
                                    NvtMapKit.moveMarker(marker, track.get(position));
                                    Log.e(TAG, "moveMarker " + track.get(position).lat + "  " +track.get(position).lng);
                                    if (isFollow) {
                                        Log.e(TAG, "setCameraToCoordinate " + track.get(position).lat + "  " +track.get(position).lng);
                                        NvtMapKit.setCameraToCoordinate(track.get(position).lat,track.get(position).lng, 0);
                                    }

                                    // isGpsExist is only set for tracks with at least two points,
                                    // so track.get(1) exists here. At second 0 the heading comes
                                    // from the first two points; later it comes from the previous
                                    // point to the current one.
                                    if (position == 0) {
                                        NvtMapKit.rotateMarker(marker, track.get(0), track.get(1));
                                     } else if (position > 0) {
                                        NvtMapKit.rotateMarker(marker, track.get(position - 1), track.get(position));
                                     }

                                }

                            }
                        }
                    } else if (message.equals(String.valueOf(MSG_VIDEO_COMPLATION))) {
                        // Completion brings back camera following, shows "00:00" and restores the
                        // play icon, matching the seekTo(0) in mCompletionListener.
                        isFollow = true;
                        textView_time.setText("00:00");
                        button_play.setBackgroundResource(R.drawable.control_playing);
                    }

                }
            }
    };

    /**
     * Set by the zoom button and cleared by it or by the home action; read by configuration
     * changes and taps on the video.
     */
    private boolean m_isLandscape = false;
    /**
     * Carries only the what 1000 message that auto-hides the controls, created in init_Video.
     */
    Handler panelHideHandler;
    /**
     * Set when the parsed track is missing, too short or has no usable point; afterwards
     * setFullScreen(false) stops making the map visible.
     */
    private boolean m_isGpsUnValid = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // What to do when the menu item is selected.
                if (m_isLandscape) {
                    m_isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    MapVideoActivity.this.onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_video);
        // "url" is the path handed to the player, "name" is the file name used to find the GPS
        // data under Util.local_movie_path, and "type" selects the title.
        Bundle myBundle = this.getIntent().getExtras();
        videoPath = myBundle.getString("url");
        videoName = myBundle.getString("name");
        type = myBundle.getInt("type", 0);
        this.savedInstanceState = savedInstanceState;
        // The order matters: init_view finds mTopBar before initTopBar uses it, and init_Video
        // finds button_play and the panel rows before init_Map's result consumer and hidePanel
        // touch them.
        init_view();
        initTopBar();
        init_Video();
        init_Map();

    }
    private void initTopBar() {
        QMUIStatusBarHelper.translucent(this);
        if (type == 1) {
            mTopBar.setTitle(getString(R.string.file_movie));
        } else {
            mTopBar.setTitle(getString(R.string.wifi_dvr_title));
        }
        // The top bar's back button finishes at once, whereas the home action in landscape only
        // rotates back to portrait.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language so text follows the language setting after the configuration
        // change.
        CommonUtil.changeAppLanguage(this);
        Log.i(TAG,"onConfigurationChanged");
        // The zoom button has already flipped m_isLandscape before the rotation arrives, so the
        // new size is chosen: a 200 dp band in portrait, the whole parent in landscape.
        if (!m_isLandscape) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(this, 200));
            mVideoView.setLayoutParams(params);
            mVideoView.getSurfaceTextureListener().onSurfaceTextureUpdated(mVideoView.getSurfaceTexture());
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(params);
            mVideoView.getSurfaceTextureListener().onSurfaceTextureUpdated(mVideoView.getSurfaceTexture());
        }

    }

    private void init_view() {
        mTopBar = findViewById(R.id.topbar);
        Button button_zoom = findViewById(R.id.button_zoom);
        // Toggles between portrait and landscape, hiding the top bar and control rows in landscape
        // and showing them again in portrait.
        button_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_isLandscape) {
                    m_isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    hidePanel(false);
                } else {
                    m_isLandscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    hidePanel(true);
                }

            }
        });
    }

    /**
     * Returns true as soon as one point has both latitude and longitude above 1; a track whose
     * points are all (0.0, 0.0) returns false, while one point at (22.5, 114.1) is enough.
     */
    boolean isLineAviled(NvtPolyLines line) {
        boolean result = false;
        for (int index = 0 ; index < line.size();index ++) {
            NVTKitGPS locItem = line.get(index);
            if (locItem.lat> 1  && locItem.lng > 1 ) {
                result = true;
                Log.i(TAG, "locItem valid = " + result);
                break;
            }
        }
        return result;
    }

    private void init_Map() {

        map_relativeLayout = findViewById(R.id.map_relativeLayout);

        FrameLayout frameLayout = findViewById(R.id.map_container);
        // Any drag event pauses camera following and reposts it on videoHandler after 3000 ms;
        // returning false means the listener does not accept the drag.
        frameLayout.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                isFollow = false;
                videoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFollow = true;
                    }
                }, 3000);
                return false;
            }
        });
        // The stored value defaults to 1 (Baidu) and is read into a local that shadows the type
        // field.
        SharedPreferences preferences = getSharedPreferences("MAP", MODE_PRIVATE);
        int type = preferences.getInt("type", 1);
        // A stored 0 is treated as Google.
        if (type == 0) {
            type = 2;
        }
        if (type == MAP_TYPE_GOOGLE) {
            try {
                // If creating the Google map throws, a Baidu map is created in its place; a stored
                // value other than 0, 1 or 2 creates no map.
                NvtMapKit.creatGoogleMap(getApplicationContext(), this, frameLayout, mapClickListener, savedInstanceState);
            } catch (Exception e) {
                NvtMapKit.creatBaiduMap(getApplicationContext(), this, frameLayout, mapClickListener);
            }
        } else if (type == MAP_TYPE_BAIDU) {
            NvtMapKit.creatBaiduMap(getApplicationContext(), this, frameLayout, mapClickListener);
        }

        NvtMapKit.setZoomLevel(15);
        QMUITipDialog progressTipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_loading))
                .create();
        progressTipDialog.show();
        // The loading dialog cannot be cancelled and closes only in one of the two consumers
        // below.
        progressTipDialog.setCancelable(false);

        // The GPS is parsed on an io thread and the result is handled on the main thread.
        // Automatic playback starts only from the success path. A parse failure reaches the error
        // consumer, so the dialog closes and playback waits for the play button.
        mDisposableGetGps = Observable.fromCallable(new Callable<NvtPolyLines>() {
            @Override
            public NvtPolyLines call() throws Exception {
                return featchGpsInfo();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvtPolyLines>() {
                    @Override
                    public void accept(NvtPolyLines route) throws Exception {
                        progressTipDialog.dismiss();
                        track = route;
                        // Null, a single point, or no point passing isLineAviled all count as
                        // unusable GPS, and the camera moves to a fixed coordinate pair with a
                        // toast instead of drawing the route.
                        if (track == null || track.size() <= 1 || !isLineAviled(track)) {
                            Log.i(TAG, "locItem valid = false");
                            m_isGpsUnValid = true;
                            NvtMapKit.setCameraToCoordinate(22.256428, 114.198106);
                            Toast.makeText(MapVideoActivity.this, getString(R.string.tip_fail_get_gps), Toast.LENGTH_SHORT).show();
                        } else {
                            isGpsExist = true;
                            Log.i(TAG, "add line and marker size = " + track.size());
                            polylines = NvtMapKit.addLine(track);
                            // The marker starts on the first recorded point, which matches second
                            // 0 of the progress tick.
                            marker = NvtMapKit.addMarker(track.get(0).lat, track.get(0).lng,"Car", R.drawable.icon_center_point);
                        }
                        // Both branches post the start request and show the pause icon, so a video
                        // without usable GPS still starts playing.
                        Message message = videoHandler.obtainMessage(MSG_VIDEO_RES);
                        videoHandler.sendMessage(message);
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        progressTipDialog.dismiss();

                    }
                });



    }

    /**
     * Shows or hides the top bar and both control rows together; callers keep isPanelHide in step
     * themselves.
     */
    private void hidePanel(boolean isHide) {
        if (isHide) {
            mTopBar.setVisibility(View.GONE);
            control_relativeLayout.setVisibility(View.GONE);
            seekbar_relativeLayout.setVisibility(View.GONE);
        } else {
            mTopBar.setVisibility(View.VISIBLE);
            control_relativeLayout.setVisibility(View.VISIBLE);
            seekbar_relativeLayout.setVisibility(View.VISIBLE);

        }

    }

    private void init_Video() {
        // After 5000 ms the what 1000 message hides the control and seek bar rows but leaves the
        // top bar alone.
        panelHideHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.what==1000){
                    isPanelHide = true;
                    control_relativeLayout.setVisibility(View.GONE);
                    seekbar_relativeLayout.setVisibility(View.GONE);
                }
            }
        };
        panelHideHandler.sendEmptyMessageDelayed(1000,5000);
        mVideoView = findViewById(R.id.mVideoView);
        mVideoView.setSurfaceTextureListener(this);

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap clears the pending auto-hide and starts a new five-second timer.
                panelHideHandler.removeCallbacksAndMessages(null);
                panelHideHandler.sendEmptyMessageDelayed(1000,5000);
                if (m_isLandscape) {

                    if (isPanelHide) {
                        hidePanel(false);
                        isPanelHide = false;
                    } else {
                        hidePanel(true);
                        isPanelHide = true;
                    }
                    // hidePanel also toggles the top bar, so it is forced hidden in landscape here
                    // and forced visible in portrait below, whatever the toggle chose.
                    mTopBar.setVisibility(View.GONE);
                } else {
                    if (isPanelHide) {
                        hidePanel(false);
                        isPanelHide = false;
                    } else {
                        hidePanel(true);
                        isPanelHide = true;
                    }
                    mTopBar.setVisibility(View.VISIBLE);
                }

            }
        });
        control_relativeLayout = findViewById(R.id.control_relativeLayout);
        seekbar_relativeLayout = findViewById(R.id.seekbar_relativeLayout);
        //意思  等于 OnClickListener buttonclickListener
        View.OnClickListener buttonclickListener = v -> {
            if (v.equals(button_play)) {
                // With no player yet only the icon changes; playback begins once the surface
                // exists and the GPS result posts its start request.
                if (mMediaPlayer == null) {
                    button_play.setBackgroundResource(R.drawable.control_pause);
                } else {
                    if (mMediaPlayer.isPlaying()) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        button_play.setBackgroundResource(R.drawable.control_playing);
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                            // The start request relaunches the progress ticks, which stopped when
                            // the player was no longer playing.
                            Message message = videoHandler.obtainMessage(MSG_VIDEO_RES);
                            videoHandler.sendMessage(message);
                        }
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    }

                }

            }
        };
        button_play = findViewById(R.id.button_play);
        button_play.setOnClickListener(buttonclickListener);
        seekBar_videotime = findViewById(R.id.seekBar_videotime);
        seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is treated as a percentage of mDuration: 25 on a 120000 ms video
                    // seeks to 30000 ms.
                    mMediaPlayer.seekTo((int) ((progress / 100f) * mDuration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progress = seekBar.getProgress();
                // Seeks again to the final position when the finger lifts, using the same
                // percentage rule.
                mMediaPlayer.seekTo((int) ((progress / 100f) * mDuration));
            }
        });
        textView_time = findViewById(R.id.textView_time);
        textView_length = findViewById(R.id.textView_length);


    }



    @Override
    protected void onResume() {
        super.onResume();
        // Restores the normal layout on each resume: no rotation, visible controls and, unless the
        // GPS was unusable, a visible map.
        setFullScreen(false);

    }

    /*GPS data increase 1 second one record */
    private NvtPolyLines featchGpsInfo() {

        // The GPS text is read from the file named by the "name" extra in Util.local_movie_path,
        // not from the "url" path the player uses.
        String fullPath = Util.local_movie_path + "/" + videoName;
        String result = "";
        try {
            result = VideoExtractor.getGpsFromTSVideo(fullPath);
        } catch (Exception e) {
            // An extraction failure is only logged and treated like a file with no GPS text.
            CommonUtil.log("local video play -- gps info error");
            result = "";
        }
        if (result != null && result.length() > 0) {

            // Records are separated by ";" and fields by ","; field 7 is latitude, field 8 is
            // longitude and field 6, compared with "A" ignoring case, gives the first argument of
            // NVTKitGPS.
            String[] list = result.split(";");
            track = new NvtPolyLines();
            for (int i = 0; i < list.length; i++) {
                Log.i(TAG,"one gps info = " + list[i] + "\n");
                String[] data = list[i].split(",");
                // A record with fewer than nine fields or a non-numeric coordinate throws here,
                // which fromCallable delivers to the error consumer in init_Map.
                LatLng point = new LatLng(Double.valueOf(data[7]),Double.valueOf(data[8]));
                NVTKitGPS locItem = new NVTKitGPS(data[6].equalsIgnoreCase("A"),point.latitude, point.longitude);
                track.add(locItem);
            }
            Log.i(TAG,"track size = " + track.size());
            // The whole list is passed through toBaiduLatLng only after every record has been
            // added.
            track.toBaiduLatLng();
        }
        // Returns the field itself. When no GPS text was found, it returns whatever track already
        // held, or an empty track on first load.
        return track != null ? track : new NvtPolyLines();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the icon changes here; the player itself is paused by onSurfaceTextureDestroyed
        // when the texture goes away.
        button_play.setBackgroundResource(R.drawable.control_playing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and detached from the Surface before that Surface is released, so
        // the player never holds a released Surface.
        NvtMapKit.releaseMap();
        releaseMediaPlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mVideoHasPrepared = false;
        // Nothing may post or poll for the released player: the GPS answer, the start poll and
        // the progress ticks end here.
        if (mDisposableGetGps != null) {
            mDisposableGetGps.dispose();
        }
        videoHandler.removeCallbacksAndMessages(null);
    }

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The duration is stored before the flag is raised, so the first progress tick after
            // the poll sees the real length.
            mDuration = mMediaPlayer.getDuration();
            mVideoHasPrepared = true;
        }
    };

    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The completion message is queued first and handled on a later pass of the main
            // looper, after seekTo(0) has already been requested.
            Message message = videoHandler.obtainMessage(1, MSG_VIDEO_COMPLATION);
            videoHandler.sendMessage(message);
            mMediaPlayer.seekTo(0);
        }
    };

    MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };



    private void playVideo(String url) {
        try {
            Log.w(TAG, "Media load url = " + url);
            // reset lets the same player be loaded again; the Surface must be set before
            // prepareAsync so frames have a target once playback starts.
            mMediaPlayer.reset();
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            // A load failure is only logged, so mVideoHasPrepared stays false and start requests
            // keep polling every 200 ms.
            Log.w(TAG, "Media load failed");
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // Detaching the surface and clearing the field makes the later null checks in the
            // handler and listeners skip the player.
            mMediaPlayer.setSurface(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CommonUtil.log("onSurfaceTextureAvailable");
        // A new Surface wraps each texture the view supplies.
        mSurface = new Surface(surface);
        if (surface == null){

            return;
        }

        // The first texture creates and loads the player; a later texture only reattaches the
        // existing player, keeping its position.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            playVideo(videoPath);
        } else {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CommonUtil.log("onSurfaceTextureDestroyed");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (button_play != null) {
            button_play.setBackgroundResource(R.drawable.control_playing);
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
         // The full-screen branch hides the map, rotates the video a quarter turn and sizes it to
         // the screen's swapped dimensions.
         map_relativeLayout.setVisibility(View.GONE);

            mVideoView.setRotation(90f);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.heightPixels, metrics.widthPixels);
            params.width = metrics.heightPixels;
            params.height =metrics.widthPixels;
            // On a 1080 by 1920 screen the view becomes 1920 wide and 1080 high, and scaleX is
            // 1920 / 1080, about 1.78.
            float scaleX = (float)metrics.heightPixels / (float)metrics.widthPixels;
            mVideoView.setScaleX(scaleX);
            params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            mVideoView.setLayoutParams(params);
            control_relativeLayout.setVisibility(View.GONE);
            seekbar_relativeLayout.setVisibility(View.GONE);
        }
        else {
            // Without usable GPS the map is not made visible again; it is not hidden here either.
            if (!m_isGpsUnValid)
            map_relativeLayout.setVisibility(View.VISIBLE);

            mVideoView.setRotation(0f);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            control_relativeLayout.setVisibility(View.VISIBLE);
            seekbar_relativeLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void startFile(File file){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // On API 24 and later a file Uri passed to another app throws, so a content Uri from the
        // FileProvider authority is used there, with a plain file Uri below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            uri = FileProvider.getUriForFile(this,"com.tortetec.example.fileprovider",file);

        } else {

            uri = Uri.fromFile(file);
        }

        // The viewer opens in a new, cleared task, and the read grant lets it open the content
        // Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri,"video/*");
        startActivity(intent);

    }

}
