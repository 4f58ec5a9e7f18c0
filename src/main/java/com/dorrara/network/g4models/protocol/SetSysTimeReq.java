/*
 * Holds a set-system-time request whose annotated fields (channel, time, time-zone byte and four
 * reserved bytes) are packed by the struct library in the sequence given by their order values.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class SetSysTimeReq {



    @StructField(order = 0)
    private int channel;

    @StructField(order = 1)
    private long time;

    @StructField(order = 2)
    private byte tZone;

    @StructField(order = 3)
    private byte[] reserved = new byte[4];


    /**
     * The int time argument is widened into the long field, so values beyond int range can only be
     * set through setTime.
     */
    public SetSysTimeReq(int channel,int time,byte tZone){
        this.channel = channel;
        this.time = time;
        this.tZone = tZone;
    }

    public void setChannel(int channel){
        this.channel = channel;
    }


    public void setTime(long time){
        this.time = time;
    }


    public void settZone(byte tZone){
        this.tZone = tZone;
    }

}
