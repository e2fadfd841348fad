/*
 * Holds one room. Most fields are public, so they can be read and written directly as well as
 * through the accessors; address is the only private field and goes only through its getter and
 * setter.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * One room of a room list; also the room being entered (MarriedApp.roomBean), whose names,
 * address and photo the splash screens show.
 */
public class RoomBean {
    public String roomid;
    public String imgUrl;
    public String maleName;
    public String femaleName;
    public String roomname;
    public String order_room_encrypt;
    /**
     * Unlike the other fields, only reachable through getAddress and setAddress.
     */
    private String address;

    public String getRoomid() {
        return roomid;
    }

    public String getOrder_room_encrypt() {
        return order_room_encrypt;
    }

    public String getMaleName() {
        return maleName;
    }

    public void setMaleName(String maleName) {
        this.maleName = maleName;
    }

    public String getFemaleName() {
        return femaleName;
    }

    public void setFemaleName(String femaleName) {
        this.femaleName = femaleName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
