// Stand-in for TUTK's AV API: channels, control messages and frames exchanged with the simulated camera (standin.G4Camera) behind IOTCAPIs.
package com.tutk.IOTC;

import java.util.concurrent.TimeUnit;

import standin.G4Camera;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

    private static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    private static final int AV_ER_EXCEED_MAX_CHANNEL = -20002;
    private static final int AV_ER_WRONG_VIEWACCorPWD = -20008;
    private static final int AV_ER_TIMEOUT = -20011;
    private static final int AV_ER_NOT_INITIALIZED = -20019;

    private static G4Camera.Link[] links;
    private static int[] linkSessions;

    public static synchronized int avInitialize(int maxChannels) {
        if (links == null) {
            links = new G4Camera.Link[maxChannels];
            linkSessions = new int[maxChannels];
        }
        return links.length;
    }

    public static int avDeInitialize() {
        closeLinks(true, 0);
        return 0;
    }

    /**
     * Returns the new AV index, or a negative error (unknown session, wrong login, a channel the
     * camera does not serve, or all channels in use).
     */
    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        G4Camera camera = IOTCAPIs.camera(in.iotc_session_id);
        synchronized (AVAPIs.class) {
            if (links == null) {
                return AV_ER_NOT_INITIALIZED;
            }
            if (camera == null) {
                return AV_ER_INVALID_SID;
            }
            if (!camera.acceptsLogin(in.account_or_identity, in.password_or_token)) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
            int index = 0;
            while (index < links.length && links[index] != null) {
                index++;
            }
            if (index == links.length) {
                return AV_ER_EXCEED_MAX_CHANNEL;
            }
            G4Camera.Link link = camera.open(in.iotc_channel_id);
            if (link == null) {
                return AV_ER_TIMEOUT;
            }
            links[index] = link;
            linkSessions[index] = in.iotc_session_id;
            out.resend = in.resend;
            return index;
        }
    }

    public static void avClientStop(int avIndex) {
        G4Camera.Link link;
        synchronized (AVAPIs.class) {
            link = link(avIndex);
            if (link == null) {
                return;
            }
            links[avIndex] = null;
        }
        closeLink(link);
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] buffer, int length) {
        G4Camera.Link link = link(avIndex);
        int error = error(link);
        if (error != 0) {
            return error;
        }
        byte[] data = new byte[length];
        System.arraycopy(buffer, 0, data, 0, length);
        link.camera.ioctrl(link, type, data);
        return 0;
    }

    /**
     * Waits up to timeoutMs for the next control message; returns its length and its type in
     * outType[0].
     */
    public static int avRecvIOCtrl(int avIndex, int[] outType, byte[] buffer, int maxSize, int timeoutMs) {
        G4Camera.Link link = link(avIndex);
        int error = error(link);
        if (error != 0) {
            return error;
        }
        G4Camera.Message message;
        try {
            message = link.ioctrl.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        if (message == null) {
            return AV_ER_TIMEOUT;
        }
        if (message.isClosed()) {
            return link.remoteClosed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_INVALID_SID;
        }
        if (message.data.length > maxSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(message.data, 0, buffer, 0, message.data.length);
        outType[0] = message.type;
        return message.data.length;
    }

    /**
     * Takes the next video frame (or file chunk on a download channel) without waiting.
     */
    public static int avRecvFrameData2(int avIndex, byte[] buffer, int maxSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoMaxSize, int[] outFrameInfoSize, int[] frameIndex) {
        G4Camera.Link link = link(avIndex);
        int error = error(link);
        if (error != 0) {
            return error;
        }
        G4Camera.Frame frame = link.video.peek();
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        frameIndex[0] = frame.index;
        outFrameSize[0] = frame.data.length;
        if (frame.data.length > maxSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        link.video.poll();
        System.arraycopy(frame.data, 0, buffer, 0, frame.data.length);
        outBufSize[0] = frame.data.length;
        outFrameInfoSize[0] = Math.min(frame.info.length, frameInfoMaxSize);
        System.arraycopy(frame.info, 0, frameInfo, 0, outFrameInfoSize[0]);
        return frame.data.length;
    }

    /**
     * The number of audio frames waiting.
     */
    public static int avCheckAudioBuf(int avIndex) {
        G4Camera.Link link = link(avIndex);
        int error = error(link);
        return error != 0 ? error : link.audio.size();
    }

    public static int avRecvAudioData(int avIndex, byte[] buffer, int maxSize, byte[] frameInfo, int frameInfoMaxSize, int[] frameIndex) {
        G4Camera.Link link = link(avIndex);
        int error = error(link);
        if (error != 0) {
            return error;
        }
        G4Camera.Frame frame = link.audio.peek();
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        if (frame.data.length > maxSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        link.audio.poll();
        System.arraycopy(frame.data, 0, buffer, 0, frame.data.length);
        System.arraycopy(frame.info, 0, frameInfo, 0, Math.min(frame.info.length, frameInfoMaxSize));
        frameIndex[0] = frame.index;
        return frame.data.length;
    }

    static void closeSession(int sid) {
        closeLinks(false, sid);
    }

    private static void closeLinks(boolean all, int sid) {
        for (int i = 0; ; i++) {
            G4Camera.Link link;
            synchronized (AVAPIs.class) {
                if (links == null || i >= links.length) {
                    if (all) {
                        links = null;
                        linkSessions = null;
                    }
                    return;
                }
                link = links[i];
                if (!all && (link == null || linkSessions[i] != sid)) {
                    continue;
                }
                links[i] = null;
            }
            closeLink(link);
        }
    }

    private static void closeLink(G4Camera.Link link) {
        if (link != null && !link.closed) {
            link.camera.close(link);
        }
    }

    private static synchronized G4Camera.Link link(int avIndex) {
        if (links == null || avIndex < 0 || avIndex >= links.length) {
            return null;
        }
        return links[avIndex];
    }

    private static int error(G4Camera.Link link) {
        if (link == null) {
            return AV_ER_INVALID_SID;
        }
        if (link.remoteClosed) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        return link.closed ? AV_ER_INVALID_SID : 0;
    }
}
