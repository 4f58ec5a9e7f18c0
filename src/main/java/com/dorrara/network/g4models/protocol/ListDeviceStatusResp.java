/*
 * Device status response read by JavaStruct: a channel int, five single-byte settings (audio flag,
 * G-sensor level, HDR flag, record time, quality) and four reserved bytes, in their order values,
 * with plain accessors.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class ListDeviceStatusResp {
    @StructField(order = 0)
    private int channel;
    /**
     * Each of these settings is a signed Java byte, so a raw wire value above 127 reads back
     * negative. Mask it with 0xFF to get 0 to 255.
     */
    @StructField(order = 1)
    private byte audioFlag;
    @StructField(order = 2)
    private byte gSensorLevel;
    @StructField(order = 3)
    private byte hdrFlag;
    @StructField(order = 4)
    private byte recordtime;
    @StructField(order = 5)
    private byte quality;
    /**
     * Set to four bytes, which close the record after the settings.
     */
    @StructField(order = 6)
    private byte[] reserved = new byte[4];


    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public byte getAudioFlag() {
        return audioFlag;
    }

    public void setAudioFlag(byte audioFlag) {
        this.audioFlag = audioFlag;
    }

    public byte getgSensorLevel() {
        return gSensorLevel;
    }

    public void setgSensorLevel(byte gSensorLevel) {
        this.gSensorLevel = gSensorLevel;
    }

    public byte getHdrFlag() {
        return hdrFlag;
    }

    public void setHdrFlag(byte hdrFlag) {
        this.hdrFlag = hdrFlag;
    }

    public byte getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(byte recordtime) {
        this.recordtime = recordtime;
    }

    public byte getQuality() {
        return quality;
    }

    public void setQuality(byte quality) {
        this.quality = quality;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }
}
