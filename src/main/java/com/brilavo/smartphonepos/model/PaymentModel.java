/*
 * Bean with four String fields, an id, a name and two picture values, each behind a plain getter
 * and setter; all start as null and nothing is checked.
 */
package com.brilavo.smartphonepos.model;

public class PaymentModel {

    private String pmt_id;
    private String pmt_name;
    private String pmt_pic;
    private String pmt_pic2;

    public String getPmt_id() {
        return pmt_id;
    }

    public void setPmt_id(String pmt_id) {
        this.pmt_id = pmt_id;
    }

    public String getPmt_name() {
        return pmt_name;
    }

    public void setPmt_name(String pmt_name) {
        this.pmt_name = pmt_name;
    }

    public String getPmt_pic() {
        return pmt_pic;
    }

    public void setPmt_pic(String pmt_pic) {
        this.pmt_pic = pmt_pic;
    }

    public String getPmt_pic2() {
        return pmt_pic2;
    }

    public void setPmt_pic2(String pmt_pic2) {
        this.pmt_pic2 = pmt_pic2;
    }
}
