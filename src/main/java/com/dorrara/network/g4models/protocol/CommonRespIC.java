package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 8 bytes: a 4-byte channel (0 = done, or the value of a get command) and 4 reserved bytes.
 */
@StructClass
public class CommonRespIC {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private byte[] reserved = new byte[4];

    public int getChannel() {
        return channel;
    }
}
