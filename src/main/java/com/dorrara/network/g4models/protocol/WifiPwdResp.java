package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 40 bytes, the layout of WifiPwdReq: a 4-byte channel, the password in 32 NUL-padded
 * bytes and 4 reserved bytes.
 */
@StructClass
public class WifiPwdResp {
    @StructField(order = 0)
    public int channel;
    @StructField(order = 1)
    public byte[] wifipwd = new byte[32];
    @StructField(order = 2)
    public byte[] reserved = new byte[4];
}
