/*
 * Plain holder for one IMEI string and one IMSI string, filled by the SAX handler's setters and
 * read through the getters.
 */
package com.dorrara.utils.sax;

//IMEI与IMSI实体类
public class ImeiImsiEntity {
    private String IMEI;

    public String getIMEI() {
        return IMEI;
    }
    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    private String IMSI;

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

}
