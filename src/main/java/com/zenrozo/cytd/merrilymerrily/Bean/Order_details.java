package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * What the user fills in for a new appointment (ADD_ORDER); the same names come back from
 * ORDER_DETAILS. MarriedApp.order_details holds the one being filled.
 */
public class Order_details {
    /**
     * Filled with trimmed field text on submit, so no field is null afterwards, though optional
     * ones may be empty.
     */
    public String order_appointment;
    public String man_name;
    public String man_tel;
    public String lady_name;
    public String lady_tel;
    public String address;
    public String start_time;
    public String end_time;
    public String room_time;
    public String live_time;
    public String machine_num;
    public String photo;
    public String video;
    public String order_frame;
}
