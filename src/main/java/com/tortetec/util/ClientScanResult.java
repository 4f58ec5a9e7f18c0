package com.tortetec.util;

/**
 * A client seen on the phone's hotspot: its address, hardware address, interface and whether it
 * answered.
 */
public class ClientScanResult {
    private String IpAddr;
    private String HWAddr;
    private String Device;
    private boolean isReachable;

    public ClientScanResult(String ipAddr, String hWAddr, String device, boolean isReachable) {
        this.IpAddr = ipAddr;
        this.HWAddr = hWAddr;
        this.Device = device;
        this.isReachable = isReachable;
    }
}
