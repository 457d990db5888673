/*
 * Plain bean extending Model that stores four identity strings with unchecked getters and setters;
 * unset fields read as null.
 */
package com.brilavo.smartphonepos.model;

public class AppAuthModel extends Model{
    private String openid;       //用户openid
    private String unionid;    //联合id
    private String masterid;   //多门店 主id
    /**
     * Held as a String, not a boolean, so any text is accepted, and a check must compare the text
     * itself.
     */
    private String ismaster;


    public String getIsmaster() {
        return ismaster;
    }

    public String getMasterid() {
        return masterid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setIsmaster(String ismaster) {
        this.ismaster = ismaster;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
