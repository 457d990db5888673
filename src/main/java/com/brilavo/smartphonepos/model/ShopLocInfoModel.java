/*
 * A plain holder of one location fix. Every value is a string, so numbers such as the coordinates,
 * radius and time are formatted by whoever fills the object and must be parsed by whoever reads
 * it.
 */
package com.brilavo.smartphonepos.model;

/**
 * The terminal's last location fix: coordinates as text with six decimals, address, area,
 * accuracy radius and the time of the fix.
 */
public class ShopLocInfoModel {
    private String latitude;
    private String lontitude;
    private String addr;
    private String province;
    private String city;
    private String county;
    /**
     * Stored as text, not a number; it must be parsed before it is compared with a fence radius.
     */
    private String radius;
    /**
     * Text in whatever format the filler chose; nothing here parses or checks it.
     */
    private String time;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLontitude() {
        return lontitude;
    }

    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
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

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
