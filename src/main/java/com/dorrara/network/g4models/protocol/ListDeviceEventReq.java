/*
 * Request for the events on one channel between two TimeDay moments, filtered by an event type
 * byte and a status byte, then padded with two reserved bytes. JavaStruct packs the fields by
 * their order values. The main method packs a sample request little-endian and prints its hex and
 * length. It then prints a copy with each adjacent byte pair swapped. byteToByte is a separate
 * helper that spreads one byte over a two-byte array.
 */
package com.dorrara.network.g4models.protocol;

import com.dorrara.network.g4models.entity.TimeDay;
import com.dorrara.utils.CommonUtil;

import java.nio.ByteOrder;

import struct.JavaStruct;
import struct.StructClass;
import struct.StructException;
import struct.StructField;

@StructClass
public class ListDeviceEventReq {
    @StructField(order = 0)
    public int channel;
    @StructField(order = 1)
    public TimeDay startTime;//自

    @StructField(order = 2)
    public TimeDay endTime;

    @StructField(order = 3)
    public byte eventType;
    @StructField(order = 4)
    public byte status;

    /**
     * Two zero bytes that end the record after eventType and status.
     */
    @StructField(order = 5)
    public byte[] reserved = new byte[2];

    public ListDeviceEventReq(int channel, TimeDay startTime, TimeDay endTime, byte eventType, byte status) {
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventType = eventType;
        this.status = status;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public TimeDay getStartTime() {
        return startTime;
    }

    public void setStartTime(TimeDay startTime) {
        this.startTime = startTime;
    }

    public TimeDay getEndTime() {
        return endTime;
    }

    public void setEndTime(TimeDay endTime) {
        this.endTime = endTime;
    }

    public byte getEventType() {
        return eventType;
    }

    public void setEventType(byte eventType) {
        this.eventType = eventType;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    public static void main(String[] args) throws StructException {
        TimeDay stTimeDay1 = new TimeDay((short) 2020, (byte) 3, (byte) 29, (byte) 7, (byte) 12, (byte) 12, (byte) 12);
        TimeDay stTimeDay2 = new TimeDay((short) 2020, (byte) 3, (byte) 29, (byte) 7, (byte) 16, (byte) 12, (byte) 12);
        ListDeviceEventReq eventReq = new ListDeviceEventReq(0, stTimeDay1, stTimeDay2, (byte) 13, (byte) 0);
        byte[] pack = JavaStruct.pack(eventReq, ByteOrder.LITTLE_ENDIAN);
        System.out.println("获取事件列表==" + CommonUtil.BinToHex(pack));
        System.out.println("获取事件列表==" + pack.length);

        try {
            // swap each pair of adjacent bytes
            byte[] b1 = new byte[pack.length];
            // Steps by two and stops before the last index. With an odd length, the final byte of
            // b1 is left 0 and the last packed byte is not copied.
            for (int i = 0; i < pack.length - 1; i += 2) {
                b1[i] = pack[i + 1];
                b1[i + 1] = pack[i];
            }
            System.out.println("获取事件列表==" + CommonUtil.BinToHex(b1));
        } catch (Exception e) {
        }


    }

    /**
     * After b is widened to int with sign extension, buf[0] takes bits 8 to 15 and buf[1] the low
     * eight bits. For example, b = 5 gives {0, 5}. For b = -1, the sign bits fill the upper byte,
     * so the result is {-1, -1}.
     */
    public static byte[] byteToByte(byte b) {   //一个字节的数，
        byte[] buf = new byte[2];
        buf[0] = (byte) ((b & 0xff00) >> 8);
        buf[1] = (byte) (b & 0xff);
        return buf;
    }

}
