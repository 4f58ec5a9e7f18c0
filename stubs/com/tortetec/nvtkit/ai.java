// Stand-in for the Wi-Fi camera kit's video player (a renderer): plays a URL into a SurfaceView with android.media.MediaPlayer.
package com.tortetec.nvtkit;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ai {
    private static final String EVENT_END_REACHED = "265";
    private static final String EVENT_POSITION_CHANGED = "268";
    private static final String EVENT_RESIZE = "reSize";
    private static final int POSITION_INTERVAL_MS = 500;

    private static final ai player = new ai();

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private Handler events;
    private Handler ticker;
    private FrameLayout frame;
    private SurfaceView surface;
    private View.OnLayoutChangeListener layoutListener;
    private int windowWidth;
    private int windowHeight;
    private String aspectRatio;

    private final Runnable positionTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                post(EVENT_POSITION_CHANGED);
                ticker.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    public static ai a() {
        return player;
    }

    public ai getVLCVout() {
        return this;
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        fitSurface();
    }

    public void setAspectRatio(String ratio) {
        aspectRatio = ratio;
        fitSurface();
    }

    public void setScale(float scale) {
    }

    void play(String url, Context context, FrameLayout frame, Handler events, SurfaceView surface,
              View.OnLayoutChangeListener layoutListener) {
        stop();
        if (ticker == null) {
            ticker = new Handler(Looper.getMainLooper());
        }
        this.events = events;
        this.frame = frame;
        this.surface = surface;
        this.layoutListener = layoutListener;
        if (frame != null && layoutListener != null) {
            frame.addOnLayoutChangeListener(layoutListener);
        }
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        try {
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    p.start();
                    post(EVENT_RESIZE);
                    startTicks();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p == mediaPlayer) {
                        ticker.removeCallbacks(positionTick);
                        post(EVENT_END_REACHED);
                    }
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                    if (p == mediaPlayer) {
                        post(EVENT_RESIZE);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == mediaPlayer) {
                        stop();
                    }
                    return true;
                }
            });
            mp.setDataSource(url);
            if (surface != null) {
                SurfaceHolder holder = surface.getHolder();
                holder.addCallback(surfaceCallback);
                if (holder.getSurface() != null && holder.getSurface().isValid()) {
                    mp.setDisplay(holder);
                }
            }
            mp.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    void stop() {
        if (ticker != null) {
            ticker.removeCallbacks(positionTick);
        }
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            try {
                mp.release();
            } catch (RuntimeException e) {
                // already released by the platform
            }
        }
        if (surface != null) {
            surface.getHolder().removeCallback(surfaceCallback);
        }
        if (frame != null && layoutListener != null) {
            frame.removeOnLayoutChangeListener(layoutListener);
        }
        events = null;
        frame = null;
        surface = null;
        layoutListener = null;
    }

    void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            ticker.removeCallbacks(positionTick);
        }
    }

    void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startTicks();
        }
    }

    boolean isEngineNull() {
        return mediaPlayer == null;
    }

    boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    long getLength() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    long getTime() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    void setTime(long timeMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) timeMs);
        }
    }

    void updateVideoSurfaces() {
        if (frame != null) {
            windowWidth = frame.getWidth();
            windowHeight = frame.getHeight();
        }
        fitSurface();
    }

    private void startTicks() {
        ticker.removeCallbacks(positionTick);
        ticker.post(positionTick);
    }

    private void post(String event) {
        Handler handler = events;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, event));
        }
    }

    private double displayAspect() {
        if (aspectRatio != null) {
            String[] parts = aspectRatio.split(":");
            try {
                double w = Double.parseDouble(parts[0]);
                double h = Double.parseDouble(parts[1]);
                if (w > 0 && h > 0) {
                    return w / h;
                }
            } catch (RuntimeException e) {
                // not "w:h": fall back to the video's own shape
            }
        }
        if (mediaPlayer != null && prepared && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
            return (double) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        }
        return 0;
    }

    private void fitSurface() {
        if (surface == null || !(surface.getParent() instanceof FrameLayout) || windowWidth <= 0 || windowHeight <= 0) {
            return;
        }
        int width = windowWidth;
        int height = windowHeight;
        double aspect = displayAspect();
        if (aspect > 0) {
            if ((double) windowWidth / windowHeight > aspect) {
                width = (int) Math.round(windowHeight * aspect);
            } else {
                height = (int) Math.round(windowWidth / aspect);
            }
        }
        ViewGroup.LayoutParams current = surface.getLayoutParams();
        if (current != null && current.width == width && current.height == height) {
            return;
        }
        surface.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
