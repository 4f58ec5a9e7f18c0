package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Packs to 8 bytes: a 4-byte channel (the new value for the set commands) and 4 reserved bytes.
 */
@StructClass
public class CommonReqIC {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private byte[] reserved = new byte[4];

    public CommonReqIC(int channel) {
        this.channel = channel;
    }
}
