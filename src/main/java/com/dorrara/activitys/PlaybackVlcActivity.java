/*
 * Plays one video file, whose location comes from the "url" intent extra, through NVTKitModel onto
 * a SurfaceView inside a FrameLayout. It offers a control bar shown or hidden by tapping,
 * play/pause, seeking and a portrait/landscape zoom. onResume starts playback and onPause stops
 * it, so each return to the screen starts the engine again on the current surface. The engine
 * posts progress and end-of-playback codes to videoHandler, which redraws the seek bar and the two
 * time labels. The length in seconds is parsed once on a background thread in onCreate, and
 * progress messages are ignored until it is set.
 */
package com.dorrara.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.example.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.dorrara.base.BaseAppCompatActivity;
import com.dorrara.utils.CommonUtil;

public class PlaybackVlcActivity extends BaseAppCompatActivity implements View.OnLayoutChangeListener {
    public static final String TAG = "PlaybackActivity";

    private String videoPath;
    private SurfaceView mSurface;
    private FrameLayout videoLayout;
    private Context mContext;
    private Button button_play;
    private View button_zoom;
    private SeekBar seekBar_videotime;
    private TextView textView_time;
    private TextView textView_length;
    private long videoLength = 0;
    private Toolbar toolbar;
    private ProgressDialog psDialog;

    // 接收videoHandler消息
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.obj.toString();
            if (str.equals(String.valueOf(268))) { // 播放进度更新
                if (videoLength != 0) {
                    // Current time is in milliseconds and videoLength is in seconds, so the length
                    // is scaled by 1000 to get a 0–100 percentage; for example, 30000 ms into a
                    // 120-second file gives 30000*100/120000 = 25.
                    float pos = NVTKitModel.videoQryCurtime() * 100.0F / (videoLength * 1000L);
                    seekBar_videotime.setProgress((int) pos);

                    long len = videoLength;
                    // Minutes and seconds come from /60 and %60, each zero-padded to two digits,
                    // so 125 seconds shows as "02:05"; 100 minutes or more shows three minute
                    // digits.
                    textView_length.setText(String.format("%02d", len / 60) + ":"
                            + String.format("%02d", len % 60));

                    long time = (long) (NVTKitModel.videoQryCurtime() / 1000.0F);
                    textView_time.setText(String.format("%02d", time / 60) + ":"
                            + String.format("%02d", time % 60));
                }
            } else if (str.equals(String.valueOf(265))) { // 播放结束
                // Resets the bar, the time label and the icon to the start before stopping the
                // engine's playback.
                seekBar_videotime.setProgress(0);
                textView_time.setText("00:00");
                button_play.setBackgroundResource(R.drawable.control_playing);
                NVTKitModel.videoStopPlay();
            }

            // This check is separate from the numeric codes above, so a "reSize" message always
            // refits the video surfaces.
            if (str.equals("reSize")) {
                NVTKitModel.updateVideoSurfaces();
            }
        }
    };
    // 超时后隐藏控制栏
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs 5 s after the last scheduling and hides only the control bar, not the toolbar.
            // Recording the state lets the next tap on the video show the bar again.
            controllLayout.setVisibility(View.INVISIBLE);
            isControllerHidded = true;
        }
    };
    /**
     * Code "6" opens a non-cancelable dialog whose button both dismisses it and closes the
     * activity; "1" and "-9" only raise a toast, and other codes do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.obj.toString();

            if (str.equals("6")) {
                psDialog = new ProgressDialog(PlaybackVlcActivity.this);
                psDialog.setMessage("APP");
                psDialog.setCancelable(false);
                psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        PlaybackVlcActivity.this.finish();
                    }
                });
                psDialog.show();
            } else if (str.equals("1")) { // motion detect
                Toast.makeText(PlaybackVlcActivity.this, "Motion Detect!!!!!", Toast.LENGTH_SHORT).show();
            } else if (str.equals("-9")) {
                Toast.makeText(PlaybackVlcActivity.this, "Slow Card!!!!!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow goes through onBackPressed, so in landscape it first returns to
        // portrait instead of leaving.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_vlc);
        mContext = this;
        // getExtras() must be non-null and carry a "url" entry.
        videoPath = this.getIntent().getExtras().getString("url");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is hidden here but shown again further down in onCreate, and the control bar
        // is scheduled to hide 5 s after start.
        toolbar.setVisibility(View.INVISIBLE);
        hideHandler.sendEmptyMessageDelayed(1000, 5000);
        controllLayout = findViewById(R.id.RelativeLayout3);
        videoLayout = this.findViewById(R.id.video_surface_frame);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the controls; the toolbar comes back only in portrait because
                // landscape runs full screen.
                if (isControllerHidded) {
                    if (m_isLandscape) {
                        toolbar.setVisibility(View.INVISIBLE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    controllLayout.setVisibility(View.VISIBLE);
                    isControllerHidded = false;
                } else {
                    toolbar.setVisibility(View.INVISIBLE);
                    controllLayout.setVisibility(View.INVISIBLE);
                    isControllerHidded = true;
                }
                // Each tap cancels any pending hide and restarts the 5-second countdown.
                hideHandler.removeMessages(1000);
                hideHandler.sendEmptyMessageDelayed(1000, 5000);
            }
        });
        button_zoom = this.findViewById(R.id.video_zoom);
        button_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onZoom();
            }
        });

        button_play = this.findViewById(R.id.button_play);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no engine yet, a tap starts playback of the file; otherwise it toggles
                // between pause and resume, keeping the button icon in step.
                if (NVTKitModel.isVideoEngineNull()) {
                    NVTKitModel.videoPlayForFile(videoPath, mContext,
                            videoLayout, videoHandler, mSurface, PlaybackVlcActivity.this);
                    button_play.setBackgroundResource(R.drawable.control_pause);
                } else {
                    if (NVTKitModel.videoQryisPlaying()) {
                        NVTKitModel.videoPause();
                        button_play.setBackgroundResource(R.drawable.control_playing);
                    } else {
                        NVTKitModel.videoResumePlay();
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    }
                }
            }
        });

        seekBar_videotime = this.findViewById(R.id.seekBar_videotime);
        seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the touch is released. The bar's 0–100 progress
                // becomes that fraction of the engine's length, so 40 on a length of 60000 gives
                // 24000, and playback then resumes.
                NVTKitModel.videoSetPosition((long) (seekBar.getProgress() / 100.0F * NVTKitModel.videoQryLenth()));
                NVTKitModel.videoResumePlay();
                button_play.setBackgroundResource(R.drawable.control_pause);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });


        toolbar.setVisibility(View.VISIBLE);
        controllLayout.setVisibility(View.VISIBLE);
        textView_time = this.findViewById(R.id.textView_time);
        textView_length = this.findViewById(R.id.textView_length);
        // 从文件信息中解析视频时长(秒)
        new Thread() {
            @Override
            public void run() {
                String info = NVTKitModel.getFileInfoFromUrl(videoPath);

                if (info != null) {
                    int colonIndex = info.lastIndexOf(":");
                    int secIndex = info.lastIndexOf("sec");
                    videoLength = Integer.valueOf(info.substring(colonIndex + 1, secIndex)
                            .trim());
                }
                Log.i(TAG, " NVTKitModel.videoPath = " + videoPath);
                Log.i(TAG, " NVTKitModel.info = " + info);
                Log.i(TAG, " NVTKitModel.videoLength = " + videoLength);
                super.run();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait and leaves full screen; a second back then
        // leaves the activity.
        if (m_isLandscape) {
            m_isLandscape = false;
            PlaybackVlcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CommonUtil.exitFullScreen(this);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the orientation this activity requested, not the device's actual orientation.
     */
    private boolean m_isLandscape = false;

    /**
     * Zoom first resumes playback if it is paused, then toggles between portrait and full-screen
     * landscape. In both directions the surface is reset to fill its frame.
     */
    private void onZoom() {
        if (!NVTKitModel.videoQryisPlaying()) {
            NVTKitModel.videoResumePlay();
            button_play.setBackgroundResource(R.drawable.control_pause);
        }

        if (m_isLandscape) {
            m_isLandscape = false;
            PlaybackVlcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            if (mSurface != null) {
                mSurface.setLayoutParams(lp);
            }

            toolbar.setVisibility(View.VISIBLE);
            CommonUtil.exitFullScreen(this);
        } else {
            m_isLandscape = true;
            PlaybackVlcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            toolbar.setVisibility(View.GONE);
            CommonUtil.enterFullScreen(this);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (mSurface != null) {
                mSurface.setLayoutParams(lp);
            }

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language on every configuration change, such as a rotation.
        CommonUtil.changeAppLanguage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up again before playback, since the engine draws into this surface and
        // frame. mSurface is first assigned here, so the null checks in onZoom cover the time
        // before the first resume.
        mSurface = findViewById(R.id.surface);
        videoLayout = findViewById(R.id.video_surface_frame);

        NVTKitModel.videoPlayForFile(videoPath,
                mContext, videoLayout, videoHandler, mSurface, this);

        // The button icon follows the engine's state right after the start call.
        if (NVTKitModel.videoQryisPlaying()) {
            button_play.setBackgroundResource(R.drawable.control_pause);
        } else {
            button_play.setBackgroundResource(R.drawable.control_playing);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the engine each time the activity leaves the foreground; onResume calls
        // videoPlayForFile again.
        NVTKitModel.videoStop();

    }

    /**
     * Starts false because onCreate leaves the controls visible.
     */
    private boolean isControllerHidded = false;
    private View controllLayout;

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change of the observed view makes the engine refit its surfaces to the new
        // size.
        NVTKitModel.updateVideoSurfaces();
    }

}
