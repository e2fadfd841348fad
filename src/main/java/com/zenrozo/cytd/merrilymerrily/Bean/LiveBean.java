/*
 * Holds one camera stream entry: id, URL, index and delete flag, all kept as strings, set and read
 * through accessors.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * One camera stream of a room (an entry of ENTERROOM's live_list).
 */
public class LiveBean {
    private String is_del;
    private String machine_id;
    private String url;
    /**
     * Stored as the text received, so no number check or parsing happens here.
     */
    private String index;

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public String getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(String machine_id) {
        this.machine_id = machine_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
