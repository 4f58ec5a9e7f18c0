package com.tortetec.util;

public interface FinishScanListener {
    void onDeviceConnect(String device_ip);
}
