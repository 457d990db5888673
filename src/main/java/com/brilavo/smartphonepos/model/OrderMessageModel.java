/*
 * Holds a response with an int errcode, a message and a data object whose order list carries
 * OrderBean records. The nested classes are static, so each can be created on its own without an
 * outer instance.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class OrderMessageModel {

    /**
     * errcode : 0
     * msg : ok(订单已绑定)
     */

    private DataBean data;
    /**
     * In the sample above, errcode 0 goes with an ok message; nothing here checks the code.
     */
    private int errcode;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * data may be null until set, and getOrder may return null too, so walk getData().getOrder()
     * with null checks.
     */
    public static class DataBean {
        private List<OrderBean> order;

        public List<OrderBean> getOrder() {
            return order;
        }

        public void setOrder(List<OrderBean> order) {
            this.order = order;
        }

        /**
         * One order row; every field, including the amount, is a string.
         */
        public static class OrderBean {

            private String ord_id;
            private String ord_no;
            private String ord_shop_no;
            /**
             * The amount is text, e.g. "12.50", so summing amounts needs a conversion such as new
             * BigDecimal, which throws on malformed text.
             */
            private String ord_trade_amount;
            private String ord_trade_type;

            public String getOrd_id() {
                return ord_id;
            }

            public void setOrd_id(String ord_id) {
                this.ord_id = ord_id;
            }

            public String getOrd_no() {
                return ord_no;
            }

            public void setOrd_no(String ord_no) {
                this.ord_no = ord_no;
            }

            public String getOrd_shop_no() {
                return ord_shop_no;
            }

            public void setOrd_shop_no(String ord_shop_no) {
                this.ord_shop_no = ord_shop_no;
            }

            public String getOrd_trade_amount() {
                return ord_trade_amount;
            }

            public void setOrd_trade_amount(String ord_trade_amount) {
                this.ord_trade_amount = ord_trade_amount;
            }

            public String getOrd_trade_type() {
                return ord_trade_type;
            }

            public void setOrd_trade_type(String ord_trade_type) {
                this.ord_trade_type = ord_trade_type;
            }
        }
    }
}
