/*
 * Response that lists device events: channel and total ints, then index, endFlag and count bytes,
 * one reserved byte, then a variable-length SAEvent array. The ArrayLengthMarker ties count to
 * stEvents, so when unpacking, JavaStruct reads as many SAEvent records as count says. The main
 * method unpacks a captured little-endian response and prints each event as JSON with its
 * filename. It then unpacks a single SAEvent record, edits and repacks it, and finally sends the
 * whole response through pack and unpack and prints it again.
 */
package com.dorrara.network.g4models.protocol;

import com.google.gson.Gson;
import com.dorrara.network.g4models.entity.SAEvent;
import com.dorrara.utils.CommonUtil;

import java.io.Serializable;
import java.nio.ByteOrder;

import struct.ArrayLengthMarker;
import struct.JavaStruct;
import struct.StructClass;
import struct.StructException;
import struct.StructField;

@StructClass
public class ListDeviceEventResp implements Serializable {

    @StructField(order = 0)
    public int channel;
    @StructField(order = 1)
    public int total;
    @StructField(order = 2)
    public byte index;
    @StructField(order = 3)
    public byte endFlag;
    /**
     * A signed byte, so count can describe at most 127 events.
     */
    @ArrayLengthMarker(fieldName = "stEvents")
    @StructField(order = 4)
    public byte count;
    @StructField(order = 5)
    public byte[] reserved = new byte[1];
    /**
     * Null until unpacked. Its length comes from count, not from an initializer.
     */
    @StructField(order = 6)
    public SAEvent[] stEvents;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte getEndFlag() {
        return endFlag;
    }

    public void setEndFlag(byte endFlag) {
        this.endFlag = endFlag;
    }

    public byte getCount() {
        return count;
    }

    public void setCount(byte count) {
        this.count = count;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    public SAEvent[] getStEvents() {
        return stEvents;
    }

    public void setStEvents(SAEvent[] stEvents) {
        this.stEvents = stEvents;
    }

    public static void main(String[] args) throws StructException {
        byte[] b = CommonUtil.HexToBin("000000000D000000000006002715040043415244562F4D6F7669652F323032305F303430355F3232343834385F3034362E5453000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000E3330130000002FA3030043415244562F4D6F7669652F323032305F303430355F3139343930325F3030322E5453000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000B34001300000089BA020043415244562F4D6F7669652F323032305F303430355F3139353230355F303031412E54530000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000B3614130000000030000043415244562F4D6F7669652F323032305F303430355F3139353432395F3030322E5453000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000B3624130000001883030043415244562F4D6F7669652F323032305F303430355F3230313631395F3030362E5453000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000C131213000000CF82000043415244562F4D6F7669652F323032305F303430355F3230313931395F3030372E5453000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000C132C13000000");
        ListDeviceEventResp listDeviceEventResp = new ListDeviceEventResp();
        // Unpacks only when HexToBin returned an array.
        if (b != null) {
            JavaStruct.unpack(listDeviceEventResp, b, ByteOrder.LITTLE_ENDIAN);
        }
        SAEvent[] stEvents = listDeviceEventResp.getStEvents();
        for (int i = 0; i < stEvents.length; i++) {
            System.out.println(new Gson().toJson(stEvents[i]));
            // new String decodes the filename bytes with the platform default charset. Any zero
            // padding in the array is kept as NUL characters in the string.
            System.out.println(new String(stEvents[i].getFilename()));
        }
        System.out.println(new Gson().toJson(listDeviceEventResp));

        String b2 = "D0FB000043415244562F4D6F7669652F323032305F303430355F3139313734365F3030322E5453000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000E4070405000B122213000000";
        byte[] bytes2 = CommonUtil.HexToBin(b2);
        // Unpacks one SAEvent record on its own, without the list header in front of it.
        SAEvent saEvent = new SAEvent();
        if (bytes2 != null) {
            JavaStruct.unpack(saEvent, bytes2, ByteOrder.LITTLE_ENDIAN);
        }
        System.out.println(new Gson().toJson(saEvent));
        saEvent.setFileSize(305462224);
        System.out.println(saEvent.getFileSize());
        System.out.println(saEvent.getStTime().getYear());
        // Repacks the event after setFileSize, so the printed hex shows the new size in
        // little-endian form.
        byte[] pack = JavaStruct.pack(saEvent, ByteOrder.LITTLE_ENDIAN);
        System.out.println(CommonUtil.BinToHex(pack, 0, pack.length));

        System.out.println("=================================");
        // Packs the response and unpacks those bytes back into the same object. This round trip
        // gives JSON that can be compared with the earlier print.
        JavaStruct.unpack(listDeviceEventResp, JavaStruct.pack(listDeviceEventResp, ByteOrder.LITTLE_ENDIAN), ByteOrder.LITTLE_ENDIAN);
        System.out.println(new Gson().toJson(listDeviceEventResp));
        SAEvent[] stEvents1 = listDeviceEventResp.getStEvents();
        for (int i = 0; i < stEvents.length; i++) {
            System.out.println(new Gson().toJson(stEvents1[i]));
            System.out.println(new String(stEvents1[i].getFilename()));
        }

    }
}
