package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 8 bytes: a 4-byte result (0 = done) and 4 reserved bytes.
 */
@StructClass
public class CommonRespIC_RES {
    @StructField(order = 0)
    private int result;
    @StructField(order = 1)
    private byte[] reserved = new byte[4];

    public int getResult() {
        return result;
    }
}
