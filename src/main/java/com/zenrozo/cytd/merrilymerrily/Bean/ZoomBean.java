package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * Where the device is and its push client id. Every field stays null until the first location
 * fix (or push registration), so requests send "null,null" as location before that.
 */
public class ZoomBean {
    private String city;
    private String wd;
    private String jd;
    private String cid;

    public void setCity(String city) {
        this.city = city;
    }

    /** Latitude. */
    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    /** Longitude. */
    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
