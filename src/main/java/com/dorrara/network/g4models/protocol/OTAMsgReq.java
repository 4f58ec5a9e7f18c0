/*
 * OTA message request: channel and status ints, a URL byte buffer that defaults to 32 zero bytes,
 * and four reserved bytes, packed in that order.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class OTAMsgReq {
    @StructField(order = 0)
        private int channel;
    @StructField(order = 1)
        private int otastatus;
    @StructField(order = 2)
        private byte[] ota_url = new byte[32];
    @StructField(order = 3)
        private byte[] reserved = new byte[4];

    /**
     * Leaves ota_url as its 32-byte zero buffer.
     */
    public OTAMsgReq(int channel, int otastatus) {
        this.channel = channel;
        this.otastatus = otastatus;
    }

    /**
     * Stores the given array itself, not a copy, in place of the 32-byte default. Nothing here
     * checks that it is 32 bytes long.
     */
    public OTAMsgReq(int channel, int otastatus, byte[] ota_url) {
        this.channel = channel;
        this.otastatus = otastatus;
        this.ota_url = ota_url;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getOtastatus() {
        return otastatus;
    }

    public void setOtastatus(int otastatus) {
        this.otastatus = otastatus;
    }

    public byte[] getOta_url() {
        return ota_url;
    }

    public void setOta_url(byte[] ota_url) {
        this.ota_url = ota_url;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }
}
