/*
 * Holds the four order fields AliPay reads; all are strings and none is checked, so each goes into
 * the order text exactly as set.
 */
package com.zenrozo.cytd.merrilymerrily.zhifubao;

/**
 * The order to pay through Alipay, filled from ORDER_DETAILS or a complete_order push.
 */
public class PayBean {
    private String product_name;
    private String trade_NO;
    private String product_description;
    /**
     * A string, so the amount keeps whatever formatting it was given, such as 0.01, when it
     * becomes total_fee.
     */
    private String amount;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getTrade_NO() {
        return trade_NO;
    }

    public void setTrade_NO(String trade_NO) {
        this.trade_NO = trade_NO;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
