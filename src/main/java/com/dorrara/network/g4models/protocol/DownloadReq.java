/*
 * Download request packed by JavaStruct as channel, command, param, a nested TimeDay and a
 * trailing long, in that order. The constructor fills the first four fields, and reservedLen stays
 * 0 unless it is set. The main method is a standalone check: it packs a sample request
 * little-endian and unpacks the bytes into a DownloadResp, logging through CommonUtil.xxxlog if
 * either step throws.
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
public class DownloadReq {
    /**
     * iChannel             设备通道
     */
    @StructField(order = 0)
    public int channel;
    /**
     * command              命令字
     */
    @StructField(order = 1)
    public int command;
    /**
     * lParam               参数
     */
    @StructField(order = 2)
    public int param;

    @StructField(order = 3)
    public TimeDay stTimeDay;
    /**
     * Takes eight bytes on the wire because it is a long. It stays 0 when only the constructor is
     * used.
     */
    @StructField(order = 4)
    public long reservedLen;

    public DownloadReq(int channel, int command, int param, TimeDay stTimeDay) {
        this.channel = channel;
        this.command = command;
        this.param = param;
        this.stTimeDay = stTimeDay;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public TimeDay getStTimeDay() {
        return stTimeDay;
    }

    public void setStTimeDay(TimeDay stTimeDay) {
        this.stTimeDay = stTimeDay;
    }

    public long getReservedLen() {
        return reservedLen;
    }

    public void setReservedLen(long reservedLen) {
        this.reservedLen = reservedLen;
    }

    public static void main(String args[]) {
        // compareTo returns the difference between the first chars that differ. Here they differ
        // at index 1, and 'd' minus 'b' gives 2. The next line differs at index 2, 'b' minus 'd',
        // giving -2.
        System.out.println("adbc.jpg".compareTo("abbc.jpg"));
        System.out.println("adbc.jpg".compareTo("addd.jpg"));
        TimeDay stTimeDay1 = new TimeDay((short) 2020, (byte) 3, (byte) 29, (byte) 7, (byte) 12, (byte) 12, (byte) 12);
        DownloadReq downloadReq = new DownloadReq(0, 78, 0, stTimeDay1);
        DownloadResp downloadResp = new DownloadResp();
        byte[] pack = null;
        try {
            pack = JavaStruct.pack(downloadReq, ByteOrder.LITTLE_ENDIAN);
        } catch (StructException e) {
            CommonUtil.xxxlog("StructException pack==");
        }
        // pack stays null when packing threw, so unpacking is skipped instead of being handed
        // null.
        if (pack != null) {
            try {
                JavaStruct.unpack(downloadResp, pack);
            } catch (StructException e) {
                CommonUtil.xxxlog("StructException unpack==");
            }
        }

    }
}
