package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 12 bytes: a 4-byte channel, a 4-byte result and 4 reserved bytes. For a download start
 * the result is the channel the file is sent on.
 */
@StructClass
public class CommonRespIIC {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private int result;
    @StructField(order = 2)
    private byte[] reserved = new byte[4];

    public int getResult() {
        return result;
    }
}
