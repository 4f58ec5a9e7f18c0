/*
 * Request of 40 bytes, packed in field order: a 4-byte channel, the Wi-Fi password in 32
 * NUL-padded bytes and 4 reserved bytes.
 */
package com.dorrara.network.g4models.protocol;

import struct.StructClass;
import struct.StructField;

@StructClass
public class WifiPwdReq {


    public WifiPwdReq(){}

    @StructField(order = 0)
    private int channel;

    @StructField(order = 1)
    private byte[] wifipwd = new byte[32];

    @StructField(order = 2)
    private byte[] reserved = new byte[4];


    public WifiPwdReq(int channel ,byte[] pwd){
        this.channel = channel;
        // The 32-byte field starts zero-filled, so bytes past the password stay NUL; a password
        // longer than 32 bytes makes arraycopy throw.
        System.arraycopy(pwd,0,this.wifipwd,0,pwd.length);
    }
}
