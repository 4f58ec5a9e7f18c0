/*
 * Wraps the native IOTC and AV client so the app can connect to one device by UID, exchange I/O
 * control commands, stream live video and audio to a listener, and save a recorded clip to a file.
 * Setup runs in order: initialize reserves the session ID in m_sid, connectByUID connects it, and
 * avClientStart(0) opens the live channel that is kept in m_avIndex and used by the command and
 * playback methods. Playback starts one video and one audio receiver thread that poll while
 * isPlaying is true, and startVideoAndAudioPlay blocks until both end. A download opens a second
 * AV channel, and a worker thread writes its frames to a file and posts EventBus progress and
 * completion messages until the last frame or a failure clears isDownloading. destoryConnect tears
 * all of this down, so a new connection starts again from initialize.
 */
package com.tutk;

import android.media.MediaFormat;

import com.dorrara.entity.DownloadMessageWrap;
import com.dorrara.entity.MessageWrap;
import com.dorrara.network.g4models.auxiliary.ApiConstants;
import com.dorrara.network.g4models.entity.SAEvent;
import com.dorrara.network.g4models.protocol.DownloadExeReq;
import com.dorrara.utils.CommonUtil;
import com.tutk.Callback.TutkAVDataListener;
import com.tutk.Callback.TutkDownloadListener;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;

import struct.JavaStruct;
import struct.StructException;

public class TutkClient {
    /**
     * The shared instance returned by getInstance; it is created on the first call.
     */
    static TutkClient s_instance;

    private TutkAVDataListener avDataListener;
    private TutkDownloadListener tutkDownloadListener;

    /**
     * Device UID passed to IOTC_Connect_ByUID_Parallel; setUid must be called before connectByUID.
     */
    private String m_uid;
    /**
     * Session ID reserved by initialize; the connect, AV start and teardown calls all take it.
     */
    private int m_sid;
    /**
     * Live AV channel index, set by connectedAndStartAVClient and read by every command and
     * playback method; until then it holds 0, and after a failed start it holds the negative error
     * code.
     */
    private int m_avIndex = 0;
    /**
     * Loop condition of both playback threads; clearing it through setPlaying(false) ends each
     * loop at its next check.
     */
    private boolean isPlaying = false;
    /**
     * Loop condition of the download thread; set before and inside the thread, cleared on the last
     * frame or on any failure.
     */
    private boolean isDownloading = false;

    public boolean needReceive = false;

    /**
     * Size of the buffer that receives I/O control replies in sendCommand, receivedCommand and
     * stopVideoDownload.
     */
    private static final int MAX_BUF_SIZE = 1024;
    private static final String TAG = "com.tutk.TutkClient";

    private TutkClient() {
    }

    public static TutkClient getInstance() {
        if (s_instance == null) {
            synchronized (TutkClient.class) {
                s_instance = new TutkClient();
            }
        }

        return s_instance;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setUid(String uid) {
        this.m_uid = uid;
    }

    public void setAvDataListener(TutkAVDataListener avDataListener) {
        this.avDataListener = avDataListener;
    }

    public void setTutkDownloadListener(TutkDownloadListener tutkDownloadListener) {
        this.tutkDownloadListener = tutkDownloadListener;
    }

    /**
     * Accepts IOTC_ER_ALREADY_INITIALIZED as success, so calling it again after an earlier
     * initialize still goes on to reserve a session ID. It returns false if IOTC init fails or no
     * session ID is given (negative m_sid).
     */
    public boolean initialize(){
        CommonUtil.log("StreamClient start...");
        int ret = IOTCAPIs.IOTC_Initialize2(0);
        CommonUtil.log("IOTC_Initialize2() ret ==>"+ret);
        if(ret != IOTCAPIs.IOTC_ER_NoERROR && ret != IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED){
            CommonUtil.log("IOTCAPIs_Device exit...!!\n");
            return false;
        }
        // The AV layer is set up only after IOTC init has succeeded.
        AVAPIs.avInitialize(3);
        // The session ID is reserved before any connection; connectByUID then connects this same
        // ID.
        m_sid = IOTCAPIs.IOTC_Get_SessionID();
        CommonUtil.log("IOTC_Get_SessionID  code m_sid==>" + m_sid);
        if (m_sid < 0) {
            return false;
        }
        return true;
    }

    /**
     * A negative return is an IOTC error code, which showErrorMessage turns into a log line; any
     * value of 0 or above counts as connected.
     */
    public boolean connectByUID() {
        CommonUtil.log("Step 2: call IOTC_Connect_ByUID_Parallel.....connectByUID:" + m_uid);
        int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(m_uid, m_sid);
        CommonUtil.log("Step 2: call IOTC_Connect_ByUID_Parallel" + " uid==>" + m_uid + ".....ret==>" + ret);
        showErrorMessage(ret);

        if (ret < 0)
            return false;
        else
            return true;
    }


    /**
     * Returns the new index without storing it; connectedAndStartAVClient keeps the live channel in
     * m_avIndex, so a download channel never replaces it. A negative value is an error code. The
     * device gets 10 s to answer.
     */
    public int avClientStart(int iotc_channel_id) {

        St_AVClientStartInConfig clientStartInConfig = new St_AVClientStartInConfig();
        St_AVClientStartOutConfig clientStartOutConfig = new St_AVClientStartOutConfig();
        clientStartInConfig.iotc_session_id = m_sid;
        clientStartInConfig.iotc_channel_id = iotc_channel_id;
        clientStartInConfig.timeout_sec = 10;
        clientStartInConfig.account_or_identity = "admin";
        clientStartInConfig.password_or_token = "DEVICE_PASSWORD";
        clientStartInConfig.resend = 1;
        clientStartInConfig.security_mode = 0;
        clientStartInConfig.auth_type = 0;
        int avIndex = AVAPIs.avClientStartEx(clientStartInConfig, clientStartOutConfig);
        CommonUtil.log("Step 2: call avClientStartEx m_avIndex==>" + avIndex);
        if(avIndex < 0){
            CommonUtil.log("avClientStartEx failed m_avIndex==>"+avIndex);
        }
        return avIndex;
    }

    /**
     * Sends a command on the live channel without waiting for a reply; a failed send is only
     * logged and is not reported to the caller. The buffer must not be null, because its length is
     * read for the log before sending.
     */
    public void sendCommandNoRecv(int commandType, byte[] buffer) {
        CommonUtil.xxxlog("sendCommandNoRecv start command==>" + Integer.toHexString(commandType) + " and buffer==>" + CommonUtil.BinToHex(buffer, 0, buffer.length));
        int ret = AVAPIs.avSendIOCtrl(m_avIndex, commandType, buffer, buffer.length);
        if (ret < 0) {
            CommonUtil.xxxlog("sendCommandNoRecv "  + Integer.toHexString(commandType) + " failed ret==>"+ ret);
            return;
        } else {
            CommonUtil.xxxlog("sendCommandNoRecv " + "avSendIOCtrl==" + Integer.toHexString(commandType) + " ret==>" + ret);
        }
    }

    /**
     * Sends a command on m_avIndex, then waits up to 10000 ms for the next I/O control message and
     * returns it trimmed to the received length. It returns null if the send fails or the receive
     * gives 0 or a negative code. The reply type in recType is only logged, so the returned bytes
     * are whatever control message arrives next.
     */
    public byte[] sendCommand(int commandType, byte[] buffer){
        CommonUtil.xxxlog("sendCommand start command==>" + Integer.toHexString(commandType) + " and buffer==>" + CommonUtil.BinToHex(buffer, 0, buffer.length));
        int ret = AVAPIs.avSendIOCtrl(m_avIndex, commandType, buffer, buffer.length);
        if (ret < 0) {
            CommonUtil.xxxlog("sendCommand "  + Integer.toHexString(commandType) + " failed ret==>"+ ret);
            return null;
        } else {
            CommonUtil.xxxlog("sendCommand " + "avSendIOCtrl==" + Integer.toHexString(commandType) + " ret==>" + ret);
        }

        byte []readBuffer = new byte[MAX_BUF_SIZE];
        int [] recType = new int[1];
        int result = AVAPIs.avRecvIOCtrl(m_avIndex, recType, readBuffer, MAX_BUF_SIZE, 10000);
        CommonUtil.xxxlog("sendCommand " + "avRecvIOCtrl==" + Integer.toHexString(recType[0]) + " ret==>" + result);
        // Example: a 36-byte reply gives result 36, and the first 36 bytes of the 1024-byte buffer
        // are copied into a new array.
        if (result > 0) {
            byte []bytes = new byte[result];
            System.arraycopy(readBuffer, 0, bytes, 0, result);
            return bytes;
        }
        return null;
    }

    /**
     * Waits up to 5000 ms for a control message on the live channel without sending anything
     * first. Unlike sendCommand, a result of 0 returns an empty array; only a negative code
     * returns null.
     */
    public byte[] receivedCommand() {
        byte []readBuffer = new byte[MAX_BUF_SIZE];
        int [] recType = new int[1];
        int result = AVAPIs.avRecvIOCtrl(m_avIndex, recType, readBuffer, MAX_BUF_SIZE, 5000);
        CommonUtil.xxxlog("receivedCommand "+ " avRecvIOCtrl==" + Integer.toHexString(recType[0]) + " ret==>" + result);
        if (result < 0) {
            return null;
        } else {
            CommonUtil.xxxlog("receivedCommand "+ " avRecvIOCtrl==" + CommonUtil.BinToHex(readBuffer, 0, result));
        }
        byte []bytes = new byte[result];
        System.arraycopy(readBuffer, 0, bytes, 0, result);
        return bytes;
    }

    /**
     * Both initialize and connectByUID are always run before their results are combined; the AV
     * channel is opened only when both succeeded. The channel index is stored in m_avIndex even
     * when it is negative, and the method then returns false.
     */
    public boolean connectedAndStartAVClient() {
        boolean ret = initialize();

        boolean connectRet = connectByUID();
        boolean connected = ret && connectRet;
        if (connected) {
            m_avIndex = avClientStart(0);
            if (m_avIndex < 0) {
                return false;
            } else {
                return true;
            }
        }
        return connected;
    }

    public boolean connectedAndStartSetting(){
        return true;
    }


    /**
     * Blocks the caller. It sends the start commands, runs one video and one audio receiver on
     * m_avIndex, waits for both to end, then sends the stop commands. The threads end when
     * isPlaying is cleared from another thread or the session fails. If the waiting thread is
     * interrupted, it returns without calling stopVideoPlay.
     */
    public void startVideoAndAudioPlay() {
        boolean isStarted = startIpcamStream(m_avIndex);
        if (!isStarted) return;
        // Set before the threads start, because both loop only while it is true; set later, a
        // thread could read false and exit at once.
        isPlaying = true;
        Thread thread_VideoData = new Thread(new VideoThread(m_avIndex), "Video Thread");
        Thread thread_AudioData = new Thread(new AudioThread(m_avIndex), "Audio Thread");

        thread_VideoData.start();
        thread_AudioData.start();

        try {
            // Video is joined first; the audio thread may still be running until the video thread
            // has ended.
            thread_VideoData.join();
        } catch (InterruptedException e) {
            CommonUtil.log(e.getMessage());
            return;
        }

        try {
            thread_AudioData.join();
        } catch (InterruptedException e) {
            CommonUtil.log(e.getMessage());
            return;
        }
        stopVideoPlay();
    }

    /**
     * Sends the video stop and then the audio stop command, each with an 8-byte zero payload on
     * the live channel; a failed first send does not prevent the second. It does not change
     * isPlaying.
     */
    public void stopVideoPlay() {
        byte[] buffer = new byte[8];

        int ret = AVAPIs.avSendIOCtrl(m_avIndex, ApiConstants.IOTYPE_USER_IPCAM_STOP, buffer, 8);
        if (ret < 0) {
            CommonUtil.log("IOTYPE_USER_IPCAM_STOP failed ==" + ret);
        }
        ret = AVAPIs.avSendIOCtrl(m_avIndex, ApiConstants.IOTYPE_USER_IPCAM_AUDIOSTOP, buffer, 8);
        if (ret < 0) {
            CommonUtil.log("IOTYPE_USER_IPCAM_STOP failed ==>" + ret);
        }
    }

    /**
     * Undoes the setup in reverse order: the live AV channel, then the connection and session,
     * then the AV and IOTC layers. Because both layers are deinitialized, the next connection has
     * to start again from initialize.
     */
    public void destoryConnect() {
        AVAPIs.avClientStop(m_avIndex);
        CommonUtil.log("avClientStop OK\n");

        int ret = IOTCAPIs.IOTC_Connect_Stop_BySID(m_sid);
        CommonUtil.log("Stop: call IOTC_Connect_Stop_BySID" + " m_sid==>" + m_sid + ".....ret==>" + ret);
        IOTCAPIs.IOTC_Session_Close(m_sid);
        CommonUtil.log("IOTC_Session_Close OK\n");

        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
        CommonUtil.log("StreamClient exit...\n");
    }

    /**
     * Sends three commands on the given channel and stops at the first failed send: type 255 with
     * a 2-byte zero payload, then video start and audio start with 8-byte zero payloads. It
     * returns true only when all three sends succeed.
     */
    private boolean startIpcamStream(int avIndex) {
        byte[] byChannel = new byte[2];
        byChannel[0] = 0;
        int ret = AVAPIs.avSendIOCtrl(avIndex, 255, byChannel, byChannel.length);
        if (ret < 0) {
            CommonUtil.log("start_ipcam_stream failed ==>" + ret);
            return false;
        }
        ret = AVAPIs.avSendIOCtrl(avIndex, ApiConstants.IOTYPE_USER_IPCAM_START, new byte[8], 8);
        if (ret < 0) {
            CommonUtil.log("start_ipcam_stream failed ==>" + ret);
            return false;
        }

        ret = AVAPIs.avSendIOCtrl(avIndex, ApiConstants.IOTYPE_USER_IPCAM_AUDIOSTART, new byte[8], 8);
        if (ret < 0) {
            CommonUtil.log("start_ipcam_stream failed ==>" + ret);
            return false;
        }

        return true;
    }

    private boolean startVideoStream(int avIndex) {
        // Sends only the type 255 command with a 2-byte zero payload and reports whether the send
        // succeeded.
        return AVAPIs.avSendIOCtrl(avIndex, 255, new byte[2], 2) >= 0;
    }

    /**
     * Live video receiver bound to one AV index. It polls avRecvFrameData2 while isPlaying, backs
     * off when no data is ready, drops lost or incomplete frames, ends on session close, timeout
     * or invalid session, and passes each received frame to avDataListener.
     */
    private class VideoThread implements Runnable {
        private int avIndex;
        /**
         * One frame of up to 204800 bytes is received into a single buffer that is reused for
         * every frame.
         */
        static final int VIDEO_BUF_SIZE = 204800;
        static final int FRAME_INFO_SIZE = 16;

        boolean isDecodecStart = false;

        public VideoThread(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            CommonUtil.log("[%s] Start\n", Thread.currentThread().getName());

            new AVAPIs();
            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
            int[] outBufSize = new int[1];
            int[] outFrameSize = new int[1];
            int[] outFrameInfoSize = new int[1];
            // isPlaying is read once per pass, so clearing it ends the loop only after the current
            // receive call returns.
            while (isPlaying) {
                int[] frameIndexObj = new int[1];
                int ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, VIDEO_BUF_SIZE, outBufSize,
                        outFrameSize, frameInfo, FRAME_INFO_SIZE, outFrameInfoSize, frameIndexObj);
                // No frame ready yet: the thread sleeps 10 ms before polling again, and an
                // interrupt during the sleep ends it.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        CommonUtil.log(e.getMessage());
                        break;
                    }
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    // Lost and incomplete frames are logged and dropped, and receiving goes on
                    // with the next frame.
                    CommonUtil.log("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameIndexObj[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    CommonUtil.log("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameIndexObj[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    // The three session-ending codes leave the loop, which lets the join in
                    // startVideoAndAudioPlay return.
                    CommonUtil.log("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    CommonUtil.log("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    CommonUtil.log("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else {
                    // The codec is chosen once per VideoThread, from the first frame received,
                    // since frameInfo holds nothing before. The event is posted before that frame
                    // goes to the listener, so the subscriber can set up its decoder first. Each
                    // new playback creates a new VideoThread, so the event is posted again.
                    if (!isDecodecStart && ret > 0) {
                        String fmt = MediaFormat.MIMETYPE_VIDEO_AVC;
                        // codec id 80 marks H.265 frames
                        if (frameInfo[0] == 80) {
                            fmt = MediaFormat.MIMETYPE_VIDEO_HEVC;
                        }

                        EventBus.getDefault().post(new MessageWrap(MessageWrap.DECODEC_START, fmt));
                        isDecodecStart = true;
                    }
                    // videoBuffer is reused for every receive, so the listener must use or copy
                    // the first ret bytes before returning, because the next frame overwrites
                    // them. Any negative code not matched above also lands in this branch, and the
                    // ret > 0 check keeps it from the listener.
                    if ((ret > 0) && (avDataListener != null)) {
                        avDataListener.onVideoDataReceived(videoBuffer, ret);
                    }
                }
            }

            CommonUtil.log("[%s] Exit\n", Thread.currentThread().getName());
        }
    }

    /**
     * Live audio receiver bound to one AV index. It receives a frame only after avCheckAudioBuf
     * reports at least 3 and then hands the listener the frame's bytes after the first 7.
     */
    private class AudioThread implements Runnable {
        private int avIndex;

        static final int AUDIO_BUF_SIZE = 1024;
        static final int FRAME_INFO_SIZE = 16;

        public AudioThread(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            CommonUtil.log("[%s] Start\n", Thread.currentThread().getName());

            new AVAPIs();

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];

            while (isPlaying) {

                int nReadSize = AVAPIs.avCheckAudioBuf(avIndex);
                // A negative value from avCheckAudioBuf ends the thread, as do the session-ending
                // receive codes below.
                if (nReadSize < 0){
                    break;
                }

                // Below 3, the thread sleeps 10 ms and checks again instead of receiving; an
                // interrupt during that sleep ends the thread.
                if (nReadSize < 3) {
                    try {
                        Thread.sleep(10);
                        continue;
                    } catch (InterruptedException e) {
                        CommonUtil.log(e.getMessage());
                        break;
                    }
                }

                int[] frameIndexObj = new int[1];
                int ret = AVAPIs.avRecvAudioData(avIndex, audioBuffer, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameIndexObj);

                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        CommonUtil.log(e.getMessage());
                        break;
                    }
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    // Lost audio frames are dropped without logging, unlike lost video frames.
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    CommonUtil.log("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    CommonUtil.log("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    CommonUtil.log("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else {
                    // the first 7 bytes of an audio frame are skipped
                    if ((ret > 0) && (avDataListener != null)) {
                        // Example: a 327-byte frame gives a new 320-byte array copied from offset
                        // 7. Unlike video, each frame gets a fresh array, so the listener may keep
                        // it.
                        byte[] buffer = new byte[ret - 7];
                        System.arraycopy(audioBuffer, 7, buffer, 0, ret - 7);
                        avDataListener.onAudioDataReceived(buffer, ret - 7);
                    }
                }
            }

            CommonUtil.log("[%s] Exit\n", Thread.currentThread().getName());
        }
    }


    /**
     * The avIndex parameter is passed to avClientStart as the IOTC channel ID. The download
     * channel that comes back is separate from m_avIndex, so the live channel is left as it is.
     * This method blocks until VideoDownloadThread ends and then stops the download channel. If
     * the channel cannot be opened, it returns without posting any event.
     */
    public void startVideoDownload(int avIndex, String filepath, int section, int position, SAEvent saEvent) {
        int downloadAVIndex = avClientStart(avIndex);
        if (downloadAVIndex < 0) {
            return;
        }
        // Set before the thread starts, so isDownloading() reports true from this point; the
        // thread sets it again itself.
        isDownloading = true;
        Thread thread_VideoData = new Thread(new VideoDownloadThread(downloadAVIndex, filepath, section, position, saEvent), "Video Thread");
        thread_VideoData.start();
        try {
            thread_VideoData.join();
        } catch (InterruptedException e) {
            CommonUtil.log(e.getMessage());
            return;
        }

        // Only the download channel is stopped; the session and the live channel stay open.
        AVAPIs.avClientStop(downloadAVIndex);
        CommonUtil.log("avClientStop OK\n");
    }

    /**
     * Turns IOTC connect error codes into a log line and returns nothing. Codes not listed,
     * including 0 and positive values, get the default text.
     */
    private void showErrorMessage(int ret) {
        String message;
        switch (ret) {
            case -24:
                message = String.format("The device is not on listening when connecting.(%d)", ret);
                break;
            case -20:
                message = String.format("IOTC_Connect_ByXX() is calling when connecting.(%d)", ret);
                break;
            case -19:
                message = String.format("Device is NOT online when connecting.(%d)", ret);
                break;
            case -18:
                message = String.format("Exceed the max session number when connecting.(%d)", ret);
                break;
            case -16:
                message = String.format("Can't Get local IP when connecting.(%d)", ret);
                break;
            case -15:
                message = String.format("Wrong UID when connecting.(%d)", ret);
                break;
            case -13:
                message = String.format("Timeout when connecting.(%d)", ret);
                break;
            case -12:
                message = String.format("Don't call IOTC_Initialize2() when connecting");
                break;
            case -10:
                message = String.format("UID is not registered when connecting.(%d)", ret);
                break;
            case -2:
                message = String.format("Can't resolved server's Domain name when connecting.(%d)", ret);
                break;
            case -1:
                message = String.format("Server not response when connecting.(%d)", ret);
                break;
            default:
                message = String.format("Failed to connect device when connecting.(%d)", ret);
                break;
        }
        CommonUtil.log("showErrorMessage = " + message);
    }

    /**
     * Receives frames from a download channel and appends each frame's bytes to filepath, posting
     * a progress event per frame. When frameInfo[2] marks the last frame or the session fails, it
     * posts a completion event and sends a stop request to the device.
     */
    private class VideoDownloadThread implements Runnable {
        private int avIndex;
        private String filepath;
        /**
         * section and position are copied unchanged into every DownloadMessageWrap, so event
         * receivers can tie each event to the clip that was requested.
         */
        private int section;
        private int position;
        private SAEvent saEvent;

        static final int VIDEO_BUF_SIZE = 204800;
        static final int FRAME_INFO_SIZE = 16;

        public VideoDownloadThread(int avIndex, String filepath, int section, int position, SAEvent saEvent) {
            this.avIndex = avIndex;
            this.filepath = filepath;
            this.section = section;
            this.position = position;
            this.saEvent = saEvent;
        }

        /**
         * Packs a DownloadExeReq built from 0, 1 and saEvent as little-endian bytes, sends it on
         * this download channel, then waits up to 5000 ms for one reply. The reply's type and
         * length are only logged. If packing fails, the error is logged and nothing is sent.
         */
        private void stopVideoDownload() {
            DownloadExeReq exeReq = new DownloadExeReq(0, 1, saEvent);
            try {
                CommonUtil.log("stopVideoDownload start");
                byte[] buffer = JavaStruct.pack(exeReq, ByteOrder.LITTLE_ENDIAN);
                CommonUtil.log("stopVideoDownload start" + " buffer==>" + CommonUtil.BinToHex(buffer, 0, buffer.length));
                // 1888: IOTYPE_YQ_DOWNLOAD_EXE_REQ
                int ret = AVAPIs.avSendIOCtrl(avIndex, ApiConstants.IOTYPE_YQ_DOWNLOAD_EXE_REQ, buffer, buffer.length);
                if (ret < 0) {
                    CommonUtil.log("sendCommand ApiConstants.IOTYPE_YQ_DOWNLOAD_EXE_REQ stop play failed ret==>" + ret);
                    return;
                } else {
                    CommonUtil.log("stopVideoDownload start send success=>" + ret);
                }
                byte []readBuffer = new byte[MAX_BUF_SIZE];
                int [] recType = new int[1];
                int result = AVAPIs.avRecvIOCtrl(avIndex, recType, readBuffer, MAX_BUF_SIZE, 5000);
                CommonUtil.log("stopVideoDownload avRecvIOCtrl==" + Integer.toHexString(recType[0]) + " ret==>" + result);
            } catch (StructException e) {
                CommonUtil.log("stopVideoDownload error");
                e.printStackTrace();
            }


        }

        @Override
        public void run() {
            CommonUtil.log("VideoDownloadThread Start");

            // When the file is missing, its parent directory is deleted if present, recreated, and
            // then the empty file is created. File.delete removes only an empty directory, so a
            // parent that already holds files is kept. A failure to create the file is only
            // printed, and opening the stream below then decides the outcome.
            File file = new File(filepath);
            if (!file.exists()) {
                File pFile = file.getParentFile();
                if (pFile.exists()) {
                    pFile.delete();
                }
                pFile.mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream output = null;

            try {
                // Opening without append truncates an existing file, so each download starts from
                // an empty file. If opening fails, the FileNotFoundException handler posts
                // completion with -1.
                output = new FileOutputStream(file);
                new AVAPIs();
                byte[] frameInfo = new byte[FRAME_INFO_SIZE];
                byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
                int[] outBufSize = new int[1];
                int[] outFrameSize = new int[1];
                int[] outFrameInfoSize = new int[1];
                isDownloading = true;
                // The loop ends when an ending branch clears isDownloading, or when another thread
                // clears it; in that second case no completion event is posted here.
                while (isDownloading) {
                    int[] frameIndexObj = new int[1];
                    int ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, VIDEO_BUF_SIZE, outBufSize,
                            outFrameSize, frameInfo, FRAME_INFO_SIZE, outFrameInfoSize, frameIndexObj);
                    if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            CommonUtil.log(e.getMessage());
                            break;
                        }
                    } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                        CommonUtil.log("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameIndexObj[0]);
                        continue;
                    } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                        CommonUtil.log("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameIndexObj[0]);
                        continue;
                    } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                        // All three failure paths post event 18 with the negative error code as
                        // its first field, and a file that cannot be written posts it with -1.
                        // The last-frame path posts it with that frame's byte count, so receivers
                        // can tell the outcomes apart by sign.
                        CommonUtil.log("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                        CommonUtil.log("download fail ... exit" + "==>" + ret);
                        // Cleared before the event is posted, so the loop ends after this pass;
                        // stopVideoDownload then sends the stop request on the same channel.
                        isDownloading = false;
                        EventBus.getDefault().post(new MessageWrap(
                                MessageWrap.DOWNLOAD_COMPLETE, new DownloadMessageWrap(ret, section, position)));
                        stopVideoDownload();
                    } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                        CommonUtil.log("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                        CommonUtil.log("download fail ... exit" + "==>" + ret);
                        isDownloading = false;
                        EventBus.getDefault().post(new MessageWrap(
                                MessageWrap.DOWNLOAD_COMPLETE, new DownloadMessageWrap(ret, section, position)));
                        stopVideoDownload();

                    } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                        CommonUtil.log("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                        CommonUtil.log("download fail ... exit" + "==>" + ret);
                        isDownloading = false;
                        EventBus.getDefault().post(new MessageWrap(
                                MessageWrap.DOWNLOAD_COMPLETE, new DownloadMessageWrap(ret, section, position)));
                        stopVideoDownload();
                    } else {
                        CommonUtil.log("download video data is ready ret ==> " + ret);
                        // Each frame is written and flushed at once, so after a failure the file
                        // holds every frame received up to that point.
                        if (ret > 0) {
                            output.write(videoBuffer, 0, ret);
                            output.flush();
                        }
                        if (ret > 0) {
                            // The progress event carries this frame's byte count, for example 5120
                            // for a 5120-byte frame, not a running total.
                            EventBus.getDefault().post(new MessageWrap(
                                    MessageWrap.SEND_DOWNLOAD, new DownloadMessageWrap(ret, section, position)));
                        }
                        // frameInfo[2] set to 1 marks the last frame of the download
                        if (frameInfo[2] == 0x1) {
                            CommonUtil.log("download success ... exit");
                            isDownloading = false;
                            EventBus.getDefault().post(new MessageWrap(
                                    MessageWrap.DOWNLOAD_COMPLETE, new DownloadMessageWrap(ret, section, position)));
                            stopVideoDownload();
                        }
                    }
                }

                CommonUtil.log("VideoDownloadThread Exit");
            } catch (FileNotFoundException e) {
                // Failing to open or to write the file both post completion with -1 and send the
                // stop request; the exception has already left the receive loop.
                e.printStackTrace();
                isDownloading = false;
                EventBus.getDefault().post(new MessageWrap(MessageWrap.DOWNLOAD_COMPLETE, new DownloadMessageWrap(-1, section, position)));
                stopVideoDownload();
            } catch (IOException e) {
                e.printStackTrace();
                isDownloading = false;
                EventBus.getDefault().post(new MessageWrap(MessageWrap.DOWNLOAD_COMPLETE, new DownloadMessageWrap(-1, section, position)));
                stopVideoDownload();
            } finally {
                // The stream is closed on every path, including after a completion event has been
                // posted.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
