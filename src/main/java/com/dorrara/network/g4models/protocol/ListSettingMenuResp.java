/*
 * Settings-menu response made of four int header fields and then an array of SAMenuList records,
 * each holding eight SAOption entries. menuLists has no length marker, so the array and every
 * nested object are built before unpacking. getByByteLength does this by choosing one, two or
 * three menu entries from the received byte length. parseByte is a standalone check. It builds a
 * two-entry object, unpacks a captured little-endian sample into it, packs and unpacks it again,
 * and prints the JSON before and after. main only calls parseByte.
 */
package com.dorrara.network.g4models.protocol;

import com.google.gson.Gson;
import com.dorrara.network.g4models.entity.SAMenuList;
import com.dorrara.network.g4models.entity.SAOption;
import com.dorrara.utils.CommonUtil;

import java.io.Serializable;
import java.nio.ByteOrder;

import struct.JavaStruct;
import struct.StructClass;
import struct.StructException;
import struct.StructField;

@StructClass
public class ListSettingMenuResp implements Serializable {
    /**
     * total, packet, count and endFlag make up a 16-byte header ahead of the menu records.
     */
    @StructField(order = 0)
    public int total;
    @StructField(order = 1)
    public int packet;
    @StructField(order = 2)
    public int count;
    @StructField(order = 3)
    public int endFlag;
    /**
     * Has no initializer and no length marker. Callers set an array of filled SAMenuList objects
     * before unpacking, as getByByteLength does.
     */
    @StructField(order = 4)
    public SAMenuList[] menuLists;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPacket() {
        return packet;
    }

    public void setPacket(int packet) {
        this.packet = packet;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getEndFlag() {
        return endFlag;
    }

    public void setEndFlag(int endFlag) {
        this.endFlag = endFlag;
    }

    public SAMenuList[] getMenuLists() {
        return menuLists;
    }

    public void setMenuLists(SAMenuList[] menuLists) {
        this.menuLists = menuLists;
    }

    public static void parseByte(byte[] bytes) {

        CommonUtil.HexToBin("0E0000000500000003000000000000007207000003000000000000000000000031324D000000000000000000000000000000000000000000000000000000000001000000384D00000000000000000000000000000000000000000000000000000000000002000000334D0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000207000004000000030000000100000031303830503330505F31303830503330500000000000000000000000000000000200000031303830503330505F373230503330500000000000000000000000000000000003000000313038305033305000000000000000000000000000000000000000000000000004000000373230503330500000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000020070000030000000200000001000000314D494E0000000000000000000000000000000000000000000000000000000002000000324D494E0000000000000000000000000000000000000000000000000000000003000000334D494E00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
        CommonUtil.HexToBin("7207000003000000000000000000000031324D000000000000000000000000000000000000000000000000000000000001000000384D00000000000000000000000000000000000000000000000000000000000002000000334D000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
    // Sample response bytes that are unpacked into the two-entry object built next.
    byte[] b1 = CommonUtil.HexToBin("0E0000000500000002000000000000007207000003000000000000000000000031324D000000000000000000000000000000000000000000000000000000000001000000384D00000000000000000000000000000000000000000000000000000000000002000000334D0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000207000004000000030000000100000031303830503330505F31303830503330500000000000000000000000000000000200000031303830503330505F3732305033305000000000000000000000000000000000030000003130383050333050000000000000000000000000000000000000000000000000040000003732305033305000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
        ListSettingMenuResp listSettingMenuResp = new ListSettingMenuResp();
        // Two menu entries, each given eight new SAOption objects in place of SAMenuList's null
        // slots, so unpack has objects to fill.
        SAMenuList[] saMenuLists2 = new SAMenuList[2];
        for (int i = 0; i < 2; i++) {
            SAMenuList saMenuList = new SAMenuList();
            SAOption[] saOptions2 = new SAOption[8];
            for (int j = 0; j < 8; j++) {
                SAOption saOption = new SAOption();
                saOptions2[j] = saOption;
            }
            saMenuList.setOption(saOptions2);
            saMenuLists2[i] = saMenuList;
        }
        listSettingMenuResp.setMenuLists(saMenuLists2);
        try {
            // Prints the empty shape first, so the JSON after the round trip can be compared with
            // it.
            System.out.println(new Gson().toJson(listSettingMenuResp));
            JavaStruct.unpack(listSettingMenuResp, b1, ByteOrder.LITTLE_ENDIAN);

            // Packs the unpacked object and unpacks those bytes into it again. Matching output
            // shows that pack and unpack agree for this layout.
            byte[] pack = JavaStruct.pack(listSettingMenuResp, ByteOrder.LITTLE_ENDIAN);
            JavaStruct.unpack(listSettingMenuResp, pack, ByteOrder.LITTLE_ENDIAN);
            System.out.println(new Gson().toJson(listSettingMenuResp));
        } catch (StructException e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        parseByte(null);
    }

    /**
     * Builds an empty response shaped for a packet of the given byte length. Exactly 916 gives
     * three menu entries, exactly 616 gives two, and any other length, including 0 or a negative
     * one, gives one. Each entry gets eight new SAOption objects, so the result can go straight to
     * JavaStruct.unpack.
     */
    public static ListSettingMenuResp getByByteLength(int length) {
        ListSettingMenuResp listSettingMenuResp = new ListSettingMenuResp();
        // Written as 912 + 4 and 612 + 4, these lengths must match exactly. A length between them
        // falls through to the one-entry case.
        if (length == 912 + 4) {

            SAMenuList[] saMenuLists3 = new SAMenuList[3];
            for (int i = 0; i < 3; i++) {
                SAMenuList saMenuList = new SAMenuList();
                SAOption[] saOptions2 = new SAOption[8];
                for (int j = 0; j < 8; j++) {
                    SAOption saOption = new SAOption();
                    saOptions2[j] = saOption;
                }
                saMenuList.setOption(saOptions2);
                saMenuLists3[i] = saMenuList;
            }
            listSettingMenuResp.setMenuLists(saMenuLists3);
        } else if (length == 612 + 4) {
            SAMenuList[] saMenuLists2 = new SAMenuList[2];
            for (int i = 0; i < 2; i++) {
                SAMenuList saMenuList = new SAMenuList();
                SAOption[] saOptions2 = new SAOption[8];
                for (int j = 0; j < 8; j++) {
                    SAOption saOption = new SAOption();
                    saOptions2[j] = saOption;
                }
                saMenuList.setOption(saOptions2);
                saMenuLists2[i] = saMenuList;
            }
            listSettingMenuResp.setMenuLists(saMenuLists2);
        } else {
            SAMenuList[] saMenuLists1 = new SAMenuList[1];
            for (int i = 0; i < 1; i++) {
                SAMenuList saMenuList = new SAMenuList();
                SAOption[] saOptions2 = new SAOption[8];
                for (int j = 0; j < 8; j++) {
                    SAOption saOption = new SAOption();
                    saOptions2[j] = saOption;
                }
                saMenuList.setOption(saOptions2);
                saMenuLists1[i] = saMenuList;
            }
            listSettingMenuResp.setMenuLists(saMenuLists1);
        }
        return listSettingMenuResp;
    }
}
