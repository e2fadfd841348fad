/*
 * Mutable holder for an order's id, appointment, price, state and type. Each private field has a
 * getter and setter that read or store it unchanged. Only the price is numeric.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

public class OrderBean {
    private String order_id;
    private String order_appointment;
    /**
     * It is an int that defaults to 0 when unset, so a zero price cannot be told apart from a
     * missing one.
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

    public String getOrder_state() {
        return order_state;
    }
}
