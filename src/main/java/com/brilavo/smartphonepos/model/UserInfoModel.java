/*
 * Holds a user's account and shop details as plain String properties, each null until its setter
 * runs. The fields come in two independent groups: nineteen camel-case fields and fourteen
 * underscore-named fields whose names mirror fourteen of them. No method copies between the
 * groups, so a value written through one accessor is invisible through its twin, and a caller must
 * read whichever group was filled. A non-static inner class, Auths, pairs a list of string maps
 * with a channel name; no field of this class refers to it.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;
import java.util.Map;

public class UserInfoModel {

    /**
     * The camel-case group starts here; of its nineteen fields, status, mobile, face, logo and
     * email have no underscore twin.
     */
    private String mctName;

    private String brandName;

    private String orgNo;

    private String status;

    private String mobile;

    private String userName;

    private String agentNo;

    private String face;

    private String shopNum;

    private String rolesId;

    private String shopNo;

    private String trueName;

    private String logo;

    private String email;

    private String mctNo;

    private String scrId;

    private String roleName;

    private String shopFullName;

    private String shopName;

    /**
     * Second group: each field here mirrors a camel-case one above by name only and has its own
     * storage, so for example setMct_no("A1") leaves getMctNo() returning null.
     */
    private String agent_no;
    private String brand_name;
    private String mct_name;
    private String mct_no;
    private String org_no;
    private String role_name;
    private String roles_id;
    private String scr_id;
    private String shop_full_name;
    private String shop_name;
    private String shop_no;
    private String shop_num;
    private String true_name;
    private String user_name;

    /**
     * Reads only the camel-case field; a value set with setMct_name is not returned here.
     */
    public String getMctName() {
        return mctName;
    }

    public void setMctName(String mctName) {
        this.mctName = mctName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getShopNum() {
        return shopNum;
    }

    public void setShopNum(String shopNum) {
        this.shopNum = shopNum;
    }

    public String getRolesId() {
        return rolesId;
    }

    public void setRolesId(String rolesId) {
        this.rolesId = rolesId;
    }

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMctNo() {
        return mctNo;
    }

    public void setMctNo(String mctNo) {
        this.mctNo = mctNo;
    }

    public String getScrId() {
        return scrId;
    }

    public void setScrId(String scrId) {
        this.scrId = scrId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getShopFullName() {
        return shopFullName;
    }

    public void setShopFullName(String shopFullName) {
        this.shopFullName = shopFullName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Non-static and package-private, so it can only be created from this package and only through
     * an enclosing UserInfoModel, as in outer.new Auths().
     */
    class Auths {
        /**
         * Each entry is a separate string-to-string map; the list and its maps are whatever
         * setAuth received, possibly null.
         */
        private List<Map<String, String>> auth;
        private String      channel_name;

        public List<Map<String, String>> getAuth() {
            return auth;
        }

        /**
         * Stores the given list reference itself, so later changes the caller makes to that list
         * show through getAuth.
         */
        public void setAuth(final List<Map<String, String>> auth) {
            this.auth = auth;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public void setChannel_name(final String channel_name) {
            this.channel_name = channel_name;
        }
    }

    /**
     * Accessors for the underscore group follow; each reads or writes only its own field,
     * independent of the camel-case accessor with the matching name.
     */
    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getMct_no() {
        return mct_no;
    }

    public void setMct_no(String mct_no) {
        this.mct_no = mct_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * roles_id and role_name are not linked; setting one leaves the other unchanged.
     */
    public String getRoles_id() {
        return roles_id;
    }

    public void setRoles_id(String roles_id) {
        this.roles_id = roles_id;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getScr_id() {
        return scr_id;
    }

    public void setScr_id(String scr_id) {
        this.scr_id = scr_id;
    }

    public String getShop_no() {
        return shop_no;
    }

    public void setShop_no(String shop_no) {
        this.shop_no = shop_no;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    /**
     * shop_num and shop_no differ by one letter but are separate fields, as are shopNum and
     * shopNo; mixing them up reads the wrong value.
     */
    public String getShop_num() {
        return shop_num;
    }

    public void setShop_num(String shop_num) {
        this.shop_num = shop_num;
    }

    public String getMct_name() {
        return mct_name;
    }

    public void setMct_name(String mct_name) {
        this.mct_name = mct_name;
    }

    public String getAgent_no() {
        return agent_no;
    }

    public void setAgent_no(String agent_no) {
        this.agent_no = agent_no;
    }

    /**
     * shop_full_name and shop_name are separate fields, as are shopFullName and shopName, so four
     * shop name values can differ.
     */
    public String getShop_full_name() {
        return shop_full_name;
    }

    public void setShop_full_name(String shop_full_name) {
        this.shop_full_name = shop_full_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getOrg_no() {
        return org_no;
    }

    public void setOrg_no(String org_no) {
        this.org_no = org_no;
    }
}
