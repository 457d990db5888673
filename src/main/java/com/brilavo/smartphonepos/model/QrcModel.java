/*
 * Bean of four String fields, shop number, shop name, remark and id, each behind a plain getter
 * and setter; all start null.
 */
package com.brilavo.smartphonepos.model;

/**
 * @Description: 二维码信息实体类
 */
public class QrcModel {

    private String shop_no;
    private String shop_name;
    private String qrc_remark;
    private String qrc_id;

    public String getShop_no() {
        return shop_no;
    }

    public void setShop_no(String shop_no) {
        this.shop_no = shop_no;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getQrc_remark() {
        return qrc_remark;
    }

    public void setQrc_remark(String qrc_remark) {
        this.qrc_remark = qrc_remark;
    }

    public String getQrc_id() {
        return qrc_id;
    }

    public void setQrc_id(String qrc_id) {
        this.qrc_id = qrc_id;
    }
}
