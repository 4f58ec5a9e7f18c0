/*
 * Generic request body that packs to nothing but a four-byte reserved block, zero-filled unless
 * setReserved swaps in another array.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class CommonReq1 {
    //通用请求
    @StructField(order = 0)
    private byte[] reserved = new byte[4];

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }
}
