/*
 * Extends Model with a member's mobile number, ucid and tshopid, all kept as strings.
 */
package com.brilavo.smartphonepos.model;

public class MemberModel extends Model {

    /**
     * ucid : 5
     * tshopid : 0
     */

    private String mobile;
    /**
     * The sample values above, 5 and 0, arrive as strings, so numeric use needs parsing first.
     */
    private String ucid;
    private String tshopid;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getTshopid() {
        return tshopid;
    }

    public void setTshopid(String tshopid) {
        this.tshopid = tshopid;
    }
}
