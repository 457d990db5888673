package com.brilavo.smartphonepos.model;

/**
 * A stored card-swipe success: the order id, the order (model1) and card result (model2) as JSON,
 * and the date it was stored.
 */
public class TradeDbInfoModel {
    private String orderid;
    private String model1;
    private String model2;
    private String date;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getModel1() {
        return model1;
    }

    public void setModel1(String model1) {
        this.model1 = model1;
    }

    public String getModel2() {
        return model2;
    }

    public void setModel2(String model2) {
        this.model2 = model2;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
