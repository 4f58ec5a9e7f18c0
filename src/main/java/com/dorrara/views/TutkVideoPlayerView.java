/*
 * SurfaceView that shows a TUTK video stream. Construction registers a surface callback; when the
 * surface is created, a decoder bound to this view's holder is made and handed to the shared
 * TutkClient as its data listener. Surface changes pass the holder on to the decoder and record
 * the surface size, and destruction releases the decoder. Video size reports from the decoder and
 * surface size changes both store their sizes and then call setLayout.
 */
package com.dorrara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tutk.Callback.VideoSizeChangedListener;
import com.tutk.TutkClient;
import com.tutk.TutkDecoder3;

public class TutkVideoPlayerView extends SurfaceView {

    private String s_uid = "YOUR_TUTK_UID";
    private SurfaceHolder mSurfaceHoler;
    private TutkClient tutkClient;//TUTK客户端
    private TutkDecoder3 tutkDecoder;//视频解码器

    /**
     * Video size comes from the decoder's size callback, and surface size from surfaceChanged.
     */
    int mVideoWidth;
    int mVideoHeight;
    int mSurfaceWidth;
    int mSurfaceHeight;
    int mWindowWidth;
    int mWindowHeight;

    //SurfaceView的回调
    private SurfaceHolder.Callback mSurHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            mSurfaceHoler = holder;

            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHoler = holder;
            if (tutkDecoder != null) {
                tutkDecoder.setHolder(holder);
            }
            mSurfaceHeight = height;
            mSurfaceWidth = width;
            setLayout();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHoler = null;
            // surfaceCreated always comes before this callback, and s_uid is non-null, so
            // openVideo has already made the decoder.
            tutkDecoder.release();
        }
    };

    private VideoSizeChangedListener sizeChangedListener =
            new VideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    setLayout();
                }
            };

    public TutkVideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public TutkVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TutkVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void setLayout() {
    }

    //使用TUTK打开视频
    private void openVideo() {
        if (s_uid != null) {
            // A fresh decoder is made each time the surface is created, replacing the one released
            // when the previous surface was destroyed.
            tutkDecoder = new TutkDecoder3(getHolder(), sizeChangedListener);
            // The client is a shared instance, so setting the uid and listener here replaces any
            // earlier ones.
            tutkClient = TutkClient.getInstance();
            tutkClient.setUid(s_uid);
            tutkClient.setAvDataListener(tutkDecoder);
        }
    }


    private void initView() {
        // Registering at construction makes sure the first surfaceCreated reaches openVideo.
        getHolder().addCallback(mSurHolderCallback);
    }
}
