/*
 * Request that carries a channel and a one-byte value, then four reserved bytes. JavaStruct writes
 * the fields by their order values, so the value byte sits between the int channel and the
 * padding.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class CommonReqICC {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private byte value;
    @StructField(order = 2)
    private byte[] reserved = new byte[4];

    /**
     * Sets only channel and value. The reserved block stays zero-filled.
     */
    public CommonReqICC(int channel, byte value) {
        this.channel = channel;
        this.value = value;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public int getChannel() {
        return channel;
    }

    public byte getValue() {
        return value;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }
}
