package com.dorrara.network.g4models.entity;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

/**
 * Packs to 36 bytes: the option's 4-byte value, then its name in 32 NUL-padded bytes.
 */
@StructClass
public class SAOption implements Serializable {
    @StructField(order = 0)
    public int value;
    @StructField(order = 1)
    public byte[] name = new byte[32];
}
