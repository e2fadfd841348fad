/*
 * Holds one of the user's rooms as strings set through setters: order, room and zone ids, name,
 * code and the start and end times.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * One of the user's own rooms from my_room; code is null or empty while the room has none.
 */
public class MyroomBean {
    private String order_id;
    private String roomid;
    /**
     * No default value: it stays null until setCode runs, so readers must handle both null and
     * empty.
     */
    private String code;
    /**
     * Times are kept as the text received; no format or order between start and end is enforced
     * here.
     */
    private String starttime;
    private String endtime;
    private String zoneid;
    private String roomname;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }
}
