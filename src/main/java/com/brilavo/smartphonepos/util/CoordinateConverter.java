/*
 * Converts a shop location in place from the GCJ-02 coordinate system to Baidu's BD-09 by
 * adjusting its polar radius and angle, then shifting and rounding to six decimal places.
 */
package com.brilavo.smartphonepos.util;

import com.brilavo.smartphonepos.model.ShopLocInfoModel;

import java.math.BigDecimal;

public class CoordinateConverter {
    // PI * 3000.0 / 180.0
    private static double xPi = 52.35987755982988;

    /**
     * 国测局经纬度坐标系 转 百度经纬度坐标系
     * @param  location 国测局坐标系的经纬度
     * @return ShopLocInfoModel 百度坐标系的经纬度
     */
    public static ShopLocInfoModel convertLocation(ShopLocInfoModel location) {
        // When either coordinate string is null the model is returned unchanged; a non-numeric
        // string makes parseDouble throw NumberFormatException.
        if(location.getLatitude()!=null&&location.getLontitude()!=null) {
            double x = Double.parseDouble(location.getLontitude()), y = Double.parseDouble(location.getLatitude());
            double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
            double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
            double bd_lon = z * Math.cos(theta) + 0.0065;
            double bd_lat = z * Math.sin(theta) + 0.006;

            BigDecimal decimal1 = new BigDecimal(bd_lon);
            BigDecimal decimal2 = new BigDecimal(bd_lat);
            // Rounds the exact binary value HALF_DOWN to six decimals, so a longitude near
            // 116.4040156 is stored as the string "116.404016"; the same object is modified and
            // returned.
            location.setLatitude(decimal2.setScale(6,BigDecimal.ROUND_HALF_DOWN) + "");
            location.setLontitude(decimal1.setScale(6,BigDecimal.ROUND_HALF_DOWN) + "");
        }
        return location;
    }
}
