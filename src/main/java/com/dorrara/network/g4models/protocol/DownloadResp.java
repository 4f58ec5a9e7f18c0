package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 12 bytes: a 4-byte channel, a 4-byte result and 4 reserved bytes.
 */
@StructClass
public class DownloadResp {
    @StructField(order = 0)
    public int channel;
    @StructField(order = 1)
    public int result;
    @StructField(order = 2)
    public byte[] reserved = new byte[4];
}
