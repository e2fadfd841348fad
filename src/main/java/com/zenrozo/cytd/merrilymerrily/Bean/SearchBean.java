/*
 * Describes one search hit: an image, two names, room and zone ids, an encrypted room value and a
 * room string. Each is a private String read and written through plain accessors that store values
 * unchanged. Every field starts as null until set.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

public class SearchBean {
    private String order_image;
    private String order_lady_name;
    private String order_man_name;
    private String order_room_id;
    /**
     * Unlike the other fields, this name starts with a capital letter. Its setter therefore
     * assigns it without this, because the parameter differs only in case.
     */
    private String Order_room_encrypt;
    private String order_zone_id;
    private String room;

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getOrder_room_id() {
        return order_room_id;
    }

    public void setOrder_room_id(String order_room_id) {
        this.order_room_id = order_room_id;
    }

    public String getOrder_image() {
        return order_image;
    }

    public void setOrder_image(String order_image) {
        this.order_image = order_image;
    }

    public String getOrder_man_name() {
        return order_man_name;
    }

    public void setOrder_man_name(String order_man_name) {
        this.order_man_name = order_man_name;
    }

    public String getOrder_lady_name() {
        return order_lady_name;
    }

    public String getOrder_room_encrypt() {
        return Order_room_encrypt;
    }

    /**
     * The parameter begins lowercase, so the plain assignment reaches the capitalised field and
     * not the parameter.
     */
    public void setOrder_room_encrypt(String order_room_encrypt) {
        Order_room_encrypt = order_room_encrypt;
    }

    public String getOrder_zone_id() {
        return order_zone_id;
    }

    public void setOrder_zone_id(String order_zone_id) {
        this.order_zone_id = order_zone_id;
    }

    public void setOrder_lady_name(String order_lady_name) {
        this.order_lady_name = order_lady_name;
    }
}
