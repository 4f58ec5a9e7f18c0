// Stand-in for the Wi-Fi camera kit's facade: camera commands over HTTP (custom=1&cmd=N), camera events, player calls.
package com.tortetec.nvtkit;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NVTKitModel {
    private static final int CMD_MAX_PHOTO_NUM = 1003;
    private static final int CMD_RECORD = 2001;
    private static final int CMD_MOVIE_SIZE = 2002;
    private static final int CMD_CYCLIC_REC = 2003;
    private static final int CMD_WDR = 2004;
    private static final int CMD_AUDIO = 2007;
    private static final int CMD_DATE_OSD = 2008;
    private static final int CMD_MAX_REC_SEC = 2009;
    private static final int CMD_GSENSOR = 2011;
    private static final int CMD_REC_TIME = 2016;
    private static final int CMD_TRIGGER_PHOTO = 2017;
    private static final int CMD_LIVE_VIEW_LINKS = 2019;
    private static final int CMD_MODE = 3001;
    private static final int CMD_WIFI_PASSWORD = 3004;
    private static final int CMD_DATE = 3005;
    private static final int CMD_LANGUAGE = 3008;
    private static final int CMD_FORMAT = 3010;
    private static final int CMD_RESET = 3011;
    private static final int CMD_FW_VERSION = 3012;
    private static final int CMD_STATUS_MAP = 3014;
    private static final int CMD_FILE_LIST = 3015;
    private static final int CMD_HEARTBEAT = 3016;
    private static final int CMD_BATTERY = 3019;
    public static final int CMD_NOTIFY = 3020;
    private static final int CMD_SAVE_SETTINGS = 3021;
    private static final int CMD_CARD_STATUS = 3024;
    private static final int CMD_PIP_STYLE = 3028;
    private static final int CMD_REC_SIZE_LIST = 3030;
    public static final int CMD_MENU = 3031;
    private static final int CMD_DELETE_FILE = 4003;
    private static final int CMD_FILE_INFO = 4005;

    public static boolean isRecAble = false;
    public static boolean isMacHotSpotAble = false;

    private static volatile Handler wifiEventListener;

    public static String commandUrl(int cmd, String par, String str) {
        StringBuilder url = new StringBuilder("http://").append(Util.getDeciceIP())
                .append("/?custom=1&cmd=").append(cmd);
        if (par != null) {
            url.append("&par=").append(encode(par));
        }
        if (str != null) {
            url.append("&str=").append(str);
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ParseResult send(int cmd, String par, String str) {
        String reply = ak.a(commandUrl(cmd, par, str));
        return reply == null ? null : ak.b(reply);
    }

    private static String ack(int cmd, String par, String str) {
        ParseResult r = send(cmd, par, str);
        return r != null && r.isOk() ? r.getStatus() : null;
    }

    private static String value(int cmd) {
        ParseResult r = send(cmd, null, null);
        return r != null && r.isOk() ? r.getValue() : null;
    }

    private static String onOff(boolean on) {
        return on ? "1" : "0";
    }

    public static void setWifiEventListener(Handler handler) {
        wifiEventListener = handler;
    }

    public static void removeWifiEventListener() {
        wifiEventListener = null;
    }

    public static void postEvent(String code) {
        if ("9".equals(code)) {
            isRecAble = true;
        } else if ("10".equals(code)) {
            isRecAble = false;
        }
        Handler handler = wifiEventListener;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, code));
        }
    }

    public static String devHeartBeat() {
        return ack(CMD_HEARTBEAT, null, null);
    }

    public static String changeMode(int mode) {
        return ack(CMD_MODE, String.valueOf(mode), null);
    }

    public static String recordStart() {
        return ack(CMD_RECORD, "1", null);
    }

    public static String recordStop() {
        return ack(CMD_RECORD, "0", null);
    }

    public static String movie_rec_trigger_rawenc() {
        return ack(CMD_TRIGGER_PHOTO, null, null);
    }

    public static String setMoviePipStyle(int style) {
        return ack(CMD_PIP_STYLE, String.valueOf(style), null);
    }

    public static String devFormatStorage(String storage) {
        return ack(CMD_FORMAT, storage, null);
    }

    public static String devSysReset() {
        return ack(CMD_RESET, null, null);
    }

    public static String netSetPassword(String password) {
        return ack(CMD_WIFI_PASSWORD, null, encode(password));
    }

    public static String setMovieAudio(boolean on) {
        return ack(CMD_AUDIO, onOff(on), null);
    }

    public static String setMovieWDR(boolean on) {
        return ack(CMD_WDR, onOff(on), null);
    }

    public static String setMovieDTOSD(boolean on) {
        return ack(CMD_DATE_OSD, onOff(on), null);
    }

    public static String setMovieCyclicRec(String index) {
        return ack(CMD_CYCLIC_REC, index, null);
    }

    public static String setMovieRecordSize(String index) {
        return ack(CMD_MOVIE_SIZE, index, null);
    }

    public static String setMovieGSensorSens(String index) {
        return ack(CMD_GSENSOR, index, null);
    }

    public static String setDeviceLanguage(String language) {
        return ack(CMD_LANGUAGE, language, null);
    }

    public static String setMovieDate(String year, String month, String day) {
        return ack(CMD_DATE, null, year + "-" + month + "-" + day);
    }

    public static String devSaveAllSettings() {
        return ack(CMD_SAVE_SETTINGS, null, null);
    }

    public static String qryCardStatus() {
        String status = value(CMD_CARD_STATUS);
        if (status == null) {
            status = "-1";
        }
        isRecAble = status.equals("1");
        return status;
    }

    public static Map<String, String> get_liveView_FMT() {
        ParseResult r = send(CMD_LIVE_VIEW_LINKS, null, null);
        return r != null && r.isOk() ? r.getFields() : null;
    }

    public static String qryBatteryStatus() {
        return value(CMD_BATTERY);
    }

    public static String qryMaxRecSec() {
        return value(CMD_MAX_REC_SEC);
    }

    public static String qryMaxPhotoNum() {
        return value(CMD_MAX_PHOTO_NUM);
    }

    public static String qryRecTime() {
        return value(CMD_REC_TIME);
    }

    public static Map<String, String> qryDeviceStatus() {
        ParseResult r = send(CMD_STATUS_MAP, null, null);
        if (r == null || r.getStatusMap().isEmpty() || r.getStatusMap().containsKey(String.valueOf(CMD_STATUS_MAP))) {
            return null;
        }
        return r.getStatusMap();
    }

    public static ParseResult qryDeviceRecSizeList() {
        ParseResult r = send(CMD_REC_SIZE_LIST, null, null);
        return r != null ? r : new ParseResult();
    }

    public static String qryFWVersion() {
        ParseResult r = send(CMD_FW_VERSION, null, null);
        return r != null && r.isOk() ? r.getString() : null;
    }

    public static ParseResult getFileList() {
        ParseResult r = send(CMD_FILE_LIST, null, null);
        return r != null ? r : new ParseResult();
    }

    public static String delFileFromUrl(String encodedPath) {
        return ack(CMD_DELETE_FILE, null, encodedPath);
    }

    public static String getFileInfoFromUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        String reply = ak.a(url + "?custom=1&cmd=" + CMD_FILE_INFO);
        if (reply == null) {
            return null;
        }
        ParseResult r = ak.b(reply);
        if (!r.isOk() || r.getField("Length") == null) {
            return null;
        }
        return "Size: " + r.getField("Size") + " bytes, Length: " + r.getField("Length") + " sec";
    }

    public static void videoPlayForLiveView(Context context, FrameLayout frame, Handler handler, SurfaceView surface,
                                            View.OnLayoutChangeListener layoutListener) {
        String url = Util.movie_url != null ? Util.movie_url : "http://" + Util.getDeciceIP() + "/live/movie.ts";
        ai.a().play(url, context, frame, handler, surface, layoutListener);
    }

    public static void videoPlayForFile(String url, Context context, FrameLayout frame, Handler handler,
                                        SurfaceView surface, View.OnLayoutChangeListener layoutListener) {
        ai.a().play(url, context, frame, handler, surface, layoutListener);
    }

    public static void videoStop() {
        ai.a().stop();
    }

    public static void videoStopPlay() {
        ai.a().stop();
    }

    public static void videoPause() {
        ai.a().pause();
    }

    public static void videoResumePlay() {
        ai.a().resume();
    }

    public static boolean isVideoEngineNull() {
        return ai.a().isEngineNull();
    }

    public static boolean videoQryisPlaying() {
        return ai.a().isPlaying();
    }

    public static long videoQryLenth() {
        return ai.a().getLength();
    }

    public static long videoQryCurtime() {
        return ai.a().getTime();
    }

    public static void videoSetPosition(long timeMs) {
        ai.a().setTime(timeMs);
    }

    public static void updateVideoSurfaces() {
        ai.a().updateVideoSurfaces();
    }
}
