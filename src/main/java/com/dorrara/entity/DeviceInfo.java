/*
 * A serializable record of one camera bound to the account, so it can travel as a serializable
 * extra in an Intent or Bundle. The constructor fills every field except imsi. Afterwards only
 * name and imsi can change, through their setters.
 */
package com.dorrara.entity;

import java.io.Serializable;

/**
 * A camera bound to the account; tutkuid is its P2P id.
 */
public class DeviceInfo implements Serializable {
    private long id;
    private String imei;
    private String tutkuid;
    private String iccid;
    private String devtype;
    private String simtype;
    private String name;
    private long createtime;
    private long updatetime;
    /**
     * This field is not a constructor argument, so it stays null until setImsi is called.
     */
    private String imsi;

    public DeviceInfo(long id, String imei, String tutkuid, String iccid, String devtype, String simtype, String name, long createtime, long updatetime) {
        this.id = id;
        this.imei = imei;
        this.tutkuid = tutkuid;
        this.iccid = iccid;
        this.devtype = devtype;
        this.simtype = simtype;
        this.name = name;
        this.createtime = createtime;
        this.updatetime = updatetime;
    }

    public long getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getTutkuid() {
        return tutkuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes only this object; nothing here sends the new name anywhere.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
