package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 9 bytes, the layout of CommonReqICC: a 4-byte channel, a 1-byte value and 4 reserved
 * bytes.
 */
@StructClass
public class CommonRespICC {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private byte value;
    @StructField(order = 2)
    private byte[] reserved = new byte[4];

    public byte getValue() {
        return value;
    }
}
