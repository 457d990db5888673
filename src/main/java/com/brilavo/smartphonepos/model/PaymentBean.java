package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * The payment kinds the merchant applies for, sent as one JSON object.
 */
public class PaymentBean {
    private List<PaymentModel> payment;

    public List<PaymentModel> getPayment() {
        return payment;
    }

    public void setPayment(List<PaymentModel> payment) {
        this.payment = payment;
    }
}
