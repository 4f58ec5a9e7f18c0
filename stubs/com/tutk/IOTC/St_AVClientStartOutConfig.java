// Stand-in for TUTK's AV client start results filled by AVAPIs.avClientStartEx.
package com.tutk.IOTC;

public class St_AVClientStartOutConfig {
    public int resend;
    public int server_type;
}
