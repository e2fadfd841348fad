/*
 * Flat record of one message and the order details it carries, such as people, phones, room,
 * prices and time ranges. Every field is a public String that starts as null. Callers can
 * therefore read or assign a field directly as well as through the accessors. Only some fields
 * have accessors.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

public class NewBean {
    /**
     * Fields are public, so the getters and setters below add no checks. Direct assignment and
     * setter calls have the same effect.
     */
    public String message_id;
    public String message_type;
    public String translate;
    public String orderid;
    public String ordertime;
    public String open;
    public String address;
    public String roomid;
    public String roomreid;
    /**
     * Prices are kept as text. Any arithmetic on them needs the caller to parse the string first
     * and to handle null or non-numeric values.
     */
    public String picprice;
    public String videoprice;
    public String cameraprice;
    public String livetime;
    public String groom;
    public String bride;
    public String groomiphone;
    public String brideiphone;
    /**
     * Times here and in the start, end and room time fields are plain strings. This class applies
     * no format or ordering, so an end may precede a start.
     */
    public String appointment_time;
    public String company_name;
    public String company_tel;
    public String starttime;
    public String endtime;
    public String roomstart;
    public String roomend;
    public String roomtime;
    public String photo;
    public String photochoose;
    public String uppic;
    public String upvideo;
    public String price;
    public String customerphone;
    public String pay;
    /**
     * Read state and the other flag-like fields are free text, not booleans. What counts as set is
     * decided wherever they are compared.
     */
    public String is_read;
    public String stop;
    public String camera;

    /**
     * Accessors below just return or store the named field, with no trimming or null checks. A
     * null passed in is kept as is.
     */
    public String getCompany_tel() {
        return company_tel;
    }

    public void setCompany_tel(String company_tel) {
        this.company_tel = company_tel;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
