/*
 * Carries the gateway's fence reply as strings under count, adding CountBean to what Model
 * provides. Nothing here parses or checks the values, so the status, coordinates and the radius in
 * fence_remark are text that callers must convert themselves.
 */
package com.brilavo.smartphonepos.model;

/**
 * The gateway's reply on the shop's fence: count holds the fence (fence_status 1 none, 2 a radius
 * in fence_remark around shop_lat/shop_lng, 3 an area by province, city and county).
 */
public class ShopLitDistModel extends Model {
    /**
     * Null until set, so getCount returns null when the reply carried no count.
     */
    private CountBean count;

    public CountBean getCount() {
        return count;
    }

    public void setCount(CountBean count) {
        this.count = count;
    }

    public static class CountBean {
        /**
         * Kept as text, so a caller compares it with "1", "2" or "3" as strings, not as numbers.
         */
        private String fence_status;
        private String shop_lat;
        private String shop_lng;
        private String province;
        private String city;
        private String county;
        /**
         * For status 2 this holds the radius as text; no unit or range is enforced here.
         */
        private String fence_remark;

        public String getFence_status() {
            return fence_status;
        }

        public void setFence_status(String fence_status) {
            this.fence_status = fence_status;
        }

        public String getShop_lat() {
            return shop_lat;
        }

        public void setShop_lat(String shop_lat) {
            this.shop_lat = shop_lat;
        }

        public String getShop_lng() {
            return shop_lng;
        }

        public void setShop_lng(String shop_lng) {
            this.shop_lng = shop_lng;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getFence_remark() {
            return fence_remark;
        }

        public void setFence_remark(String fence_remark) {
            this.fence_remark = fence_remark;
        }
    }
}
