package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

/**
 * Reply of 40 bytes: a 4-byte channel, the vendor name in 32 NUL-padded bytes and 4 reserved bytes.
 */
@StructClass
public class GetVenderReps {
    @StructField(order = 0)
    public int channel;
    @StructField(order = 1)
    public byte[] vender = new byte[32];
    @StructField(order = 2)
    public byte[] reserved = new byte[4];
}
