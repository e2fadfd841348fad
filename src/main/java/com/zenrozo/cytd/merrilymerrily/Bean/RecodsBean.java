/*
 * Holds one recorded session: order id, time, video URL, name and duration, each a string set and
 * read through plain accessors.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * One recorded live session from return_back_list; shichang is its duration.
 */
public class RecodsBean {
    private String order_id;
    private String time;
    private String url;
    private String videoname;
    /**
     * Kept as the text received; no unit is applied or parsed here.
     */
    private String shichang;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getShichang() {
        return shichang;
    }

    public void setShichang(String shichang) {
        this.shichang = shichang;
    }
}
