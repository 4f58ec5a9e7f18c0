/*
 * Runs the same pipeline as TutkDecoder: an AAC decoder played through an AudioTrack and a video
 * decoder rendered to the holder's surface, each drained by its own thread. Here the video type is
 * always H.264 ("video/avc"), and every dequeue waits with no timeout, so the feeding callbacks
 * block until an input buffer is free. Each drain thread loops until it is interrupted. release
 * interrupts both threads and then stops the codecs and the track from the caller's thread without
 * waiting for the threads. startDecode must run before the callbacks or setHolder can use the
 * codecs.
 */
package com.tutk;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorrara.utils.CommonUtil;
import com.tutk.Callback.TutkAVDataListener;
import com.tutk.Callback.VideoSizeChangedListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TutkDecoder3 implements TutkAVDataListener {
    private static final String TAG = TutkDecoder3.class.getName();

    private MediaCodec mAudioCodec;
    private int mFrequency;
    private int mChannel;
    private int mSampBit;
    private AudioTrack mAudioTrack;
    private ByteBuffer[] audioInputBuffers;
    private ByteBuffer[] audioOutputBuffers;
    private MediaCodec.BufferInfo audioFrameInfo;
    private MediaCodec.BufferInfo videoFrameInfo;
    private ByteBuffer[] videoOutputBuffers = null;
    private ByteBuffer[] vudeoInputBuffers = null;
    private MediaCodec mediaCodec = null;
    private SurfaceHolder surfaceHolder;

    /**
     * Only the holder is kept here; the codecs and the track are created in startDecode.
     */
    public TutkDecoder3(SurfaceHolder surfaceHolder, VideoSizeChangedListener sizeChangedListener) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Audio is set up first, then video; each step catches IOException and leaves its codec null
     * on failure, which makes the matching callback return early.
     */
    public void startDecode() {
        prepareAudioDecoder();
        prepareVideoDecoder();
    }

    @TargetApi(16)
    private void prepareAudioDecoder() {
        // Fixed 32000 Hz mono 16-bit PCM, matching the AAC decoder's 32000 Hz, 1-channel format.
        mFrequency = 32000;
        mChannel = AudioFormat.CHANNEL_OUT_MONO;
        mSampBit = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency,
                mChannel, mSampBit, minBufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        try {
            mAudioCodec = MediaCodec.createDecoderByType("audio/mp4a-latm");
            MediaFormat audioMediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 32000, 1);
            audioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 0x80000);
            audioMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            // Raw AAC without ADTS headers; the decoder configuration comes from csd-0.
            audioMediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);
            audioMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, (byte) 0x88}));
            mAudioCodec.configure(audioMediaFormat, null, null, 0);
            mAudioCodec.start();
            audioInputBuffers = mAudioCodec.getInputBuffers();
            audioOutputBuffers = mAudioCodec.getOutputBuffers();
            audioFrameInfo = new MediaCodec.BufferInfo();
            audioDecoderThread = new AudioDecoderThread();
            audioDecoderThread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(16)
    private void prepareVideoDecoder() {
        try {
            mediaCodec = MediaCodec.createDecoderByType("video/avc");
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", 640, 368);
            // A max input size of 1024 * 1000 = 1,024,000 bytes asks for input buffers large
            // enough to take a whole packet in one put.
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1000);
            mediaCodec.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
            mediaCodec.start();
            videoFrameInfo = new MediaCodec.BufferInfo();
            vudeoInputBuffers = mediaCodec.getInputBuffers();
            videoOutputBuffers = mediaCodec.getOutputBuffers();
            videoDecoderThread = new VideoDecoderThread();
            videoDecoderThread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    @TargetApi(16)
    public void onVideoDataReceived(byte[] videodata, int length) {
        if (length > 0) {
            if (mediaCodec == null)
                return;
            if (!TutkClient.getInstance().isPlaying())
                return;
            try {
                // A timeout of -1 waits until a buffer is free, so when the decoder falls behind
                // the calling thread stalls rather than dropping packets.
                int inputBufIndex = mediaCodec.dequeueInputBuffer(-1);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = vudeoInputBuffers[inputBufIndex];
                    dstBuf.clear();
                    // A packet larger than the buffer throws here, and the empty catch discards
                    // it.
                    dstBuf.put(videodata, 0, length);
                    if (length < 0) {
                        mediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        bIsEos = true;
                    } else {
                        // The timestamp is wall-clock milliseconds.
                        mediaCodec.queueInputBuffer(inputBufIndex, 0, length, System.currentTimeMillis(), 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean bIsEos;

    @Override
    @TargetApi(16)
    public void onAudioDataReceived(byte[] audiodata, int length) {
        if (length > 0) {
            if (mAudioCodec == null)
                return;
            if (!TutkClient.getInstance().isPlaying())
                return;
            try {
                // Blocks in the same way as the video path until an audio input buffer is free.
                int inputBufIndex = mAudioCodec.dequeueInputBuffer(-1);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = audioInputBuffers[inputBufIndex];
                    dstBuf.clear();
                    dstBuf.put(audiodata, 0, length);
                    if (length < 0) {
                        mAudioCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        bIsEos = true;
                    } else {
                        mAudioCodec.queueInputBuffer(inputBufIndex, 0, length, System.currentTimeMillis(), 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(23)
    public void setHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // Needs API 23 and a started mediaCodec; the codec switches surfaces without being
        // reconfigured.
        mediaCodec.setOutputSurface(holder.getSurface());
    }

    @TargetApi(16)
    public void release() {
        try {
            // Neither thread is joined, so each codec is stopped from this thread while its drain
            // thread may still be inside a dequeue call; each drain loop catches any Exception and
            // leaves on its next isInterrupted check.
            if (audioDecoderThread != null)
                audioDecoderThread.interrupt();
            if (videoDecoderThread != null)
                videoDecoderThread.interrupt();

            // All steps share one try with an empty catch, so if one throws, the steps after it
            // are skipped and nothing is logged.
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            if (mAudioCodec != null) {
                mAudioCodec.stop();
                mAudioCodec.release();
            }
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(16)
    private void fixAudioTrack(MediaFormat inputFormat) {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
        mFrequency = 32000;
        mChannel = AudioFormat.CHANNEL_OUT_MONO;
        mSampBit = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency,
                mChannel, mSampBit, minBufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    @TargetApi(16)
    private void fixXY(MediaFormat inputFormat) {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        Log.d(TAG, "fixXY height = " + height + " width = " + width);
    }

    /**
     * Held as plain Thread, since only start and interrupt are called on it.
     */
    private Thread audioDecoderThread;
    private Thread videoDecoderThread;

    class VideoDecoderThread extends Thread {
        @TargetApi(16)
        @Override
        public void run() {
            super.run();
            // The loop ends only when the thread is interrupted; no flag is shared with release.
            while (!isInterrupted()) {
                try {
                    System.out.println("111111");
                    // A timeout of -1 waits until the decoder produces output or reports a change.
                    int outputBufndex = mediaCodec.dequeueOutputBuffer(videoFrameInfo, -1);
                    System.out.println("22222");
                    switch (outputBufndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            videoOutputBuffers = mediaCodec.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            fixXY(mediaCodec.getOutputFormat());
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        default:
                            ByteBuffer outBuf = videoOutputBuffers[outputBufndex];
                            // Only non-empty buffers are rendered to the surface; unlike
                            // TutkDecoder there is no sleep, so frames are shown as soon as they
                            // are decoded.
                            mediaCodec.releaseOutputBuffer(outputBufndex, videoFrameInfo.size != 0);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.xxxlog("video error==" + e.toString());
                }
            }
            CommonUtil.log("VideoDecoderThread exit");
        }
    }

    class AudioDecoderThread extends Thread {
        @TargetApi(16)
        @Override
        public void run() {
            super.run();
            // Like the video loop, this one ends only on interrupt.
            while (!isInterrupted()) {
                try {
                    int outIndex = mAudioCodec.dequeueOutputBuffer(audioFrameInfo, -1);
                    if (outIndex >= 0) {
                        // Codec-config output holds no PCM and is returned without being written.
                        if ((audioFrameInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            mAudioCodec.releaseOutputBuffer(outIndex, false);
                            continue;
                        }
                        if (audioFrameInfo.size != 0) {
                            ByteBuffer outbuffer = audioOutputBuffers[outIndex];
                            // Only the valid bytes between offset and offset + size are copied;
                            // 2048 bytes are 1024 mono 16-bit samples, or 32 ms at 32000 Hz.
                            outbuffer.position(audioFrameInfo.offset);
                            outbuffer.limit(audioFrameInfo.offset + audioFrameInfo.size);
                            byte[] data = new byte[audioFrameInfo.size];
                            outbuffer.get(data);
                            // The MODE_STREAM write blocks until the data is queued, which paces
                            // the loop to playback.
                            mAudioTrack.write(data, 0, audioFrameInfo.size);
                        }
                        mAudioCodec.releaseOutputBuffer(outIndex, false);
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        audioOutputBuffers = mAudioCodec.getOutputBuffers();
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The new format is read but not used, because the track's settings are
                        // fixed.
                        mAudioCodec.getOutputFormat();
                    }
                } catch (Exception e) {
                    CommonUtil.xxxlog("audio error==" + e.toString());
                }
            }
            CommonUtil.log("AudioDecoderThread exit");
        }
    }
}
