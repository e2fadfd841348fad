/*
 * Mutable holder for one booked order: id, appointment, price, state and type. Each field is
 * private and is written through its setter. Every field is a String except the price.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

public class MybespeakorderBean {
    private String order_id;
    private String order_appointment;
    /**
     * Kept as a whole number. If no price is ever set, it reads as 0, because int fields default
     * to zero.
     */
    private int order_price;
    private String order_state;
    private String order_type;

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_appointment(String order_appointment) {
        this.order_appointment = order_appointment;
    }

    public String getOrder_appointment() {
        return order_appointment;
    }

    public void setOrder_price(int order_price) {
        this.order_price = order_price;
    }

    public int getOrder_price() {
        return order_price;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }
}
