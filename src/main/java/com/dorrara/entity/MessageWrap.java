/*
 * Serializable message holding an event code plus an optional payload: text, an integer result or
 * an object. The code constants below are not declared in numeric order.
 */
package com.dorrara.entity;

import java.io.Serializable;

public class MessageWrap implements Serializable {
    public static final int DOWNLOAD_COMPLETE=18;//下载完成
    public static final int SEND_DOWNLOAD=17;//点击了下载
    public static final int EXIT_ALLSCREEN=16;//退出全屏
    public static final int EDIT_COMPELETE =19;//编辑完成
    public static final int DECODEC_START =23;//开始解码
    public static final int CONNECT_WIFI_SUCCESS =20;//wifi状态更改
    public static final int NETWORK_SUCCESS =21;//wifi成功连上网络
    public static final int NETWORK_FAIL =22;//连上wifi无法上网
    public String message;
    public Object object;
    public int ret;
    public int code;

    /**
     * Each constructor sets the code and at most one payload, so the other fields keep their
     * defaults of null or 0.
     */
    public MessageWrap(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public MessageWrap(int code, int ret) {
        this.code = code;
        this.ret = ret;
    }

    public MessageWrap(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    /**
     * Code-only message; message and object stay null and ret stays 0.
     */
    public MessageWrap(int code) {
        this.code = code;
    }
}
