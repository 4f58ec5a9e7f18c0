/*
 * Request that packs a channel and a file length as two ints, eight bytes in all, both set by the
 * constructor.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class OTAFillReq {
    @StructField(order = 0)
    private int channel;
    /**
     * An int, so lengths above 2147483647 cannot be expressed.
     */
    @StructField(order = 1)
    private int file_len;

    public OTAFillReq(int channel, int file_len) {
        this.channel = channel;
        this.file_len = file_len;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getFile_len() {
        return file_len;
    }

    public void setFile_len(int file_len) {
        this.file_len = file_len;
    }
}
