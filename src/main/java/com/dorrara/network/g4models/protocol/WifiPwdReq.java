package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Packs to 40 bytes, the layout of StructWifiPassword: a 4-byte channel, the password in 32
 * NUL-padded bytes and 4 reserved bytes.
 */
@StructClass
public class WifiPwdReq {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private byte[] wifipwd = new byte[32];
    @StructField(order = 2)
    private byte[] reserved = new byte[4];

    /**
     * A password longer than 32 bytes throws.
     */
    public WifiPwdReq(int channel, byte[] pwd) {
        this.channel = channel;
        System.arraycopy(pwd, 0, this.wifipwd, 0, pwd.length);
    }
}
