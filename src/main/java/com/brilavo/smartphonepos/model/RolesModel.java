package com.brilavo.smartphonepos.model;

/**
 * A role that an app can be opened to: its id, name, the merchant it belongs to and whether it
 * is checked ("1").
 */
public class RolesModel {
    private String role_id;
    private String role_name;
    private String role_mct_no;
    private String checked;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_mct_no() {
        return role_mct_no;
    }

    public void setRole_mct_no(String role_mct_no) {
        this.role_mct_no = role_mct_no;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
