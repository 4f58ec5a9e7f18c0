package com.dorrara.network;

/**
 * The cloud's reply: errorCode 1 is success, msg a text for the user, data whatever the call
 * returns (a string, an object or a list).
 */
public class NvResponse {
    private int errorCode;
    private String msg;
    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NvResponse{errorCode=" + errorCode + ", msg='" + msg + "', data=" + data + "}";
    }
}
