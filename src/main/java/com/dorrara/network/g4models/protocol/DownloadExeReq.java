package com.dorrara.network.g4models.protocol;

import com.dorrara.network.g4models.entity.SAEvent;

import struct.StructClass;
import struct.StructField;

/**
 * Packs to 152 bytes: a 4-byte channel, a 4-byte command (16 = start sending the file, 1 = stop)
 * and the 144-byte SAEvent naming the file.
 */
@StructClass
public class DownloadExeReq {
    @StructField(order = 0)
    private int channel;
    @StructField(order = 1)
    private int command;
    @StructField(order = 2)
    private SAEvent event;

    public DownloadExeReq(int channel, int command, SAEvent event) {
        this.channel = channel;
        this.command = command;
        this.event = event;
    }
}
