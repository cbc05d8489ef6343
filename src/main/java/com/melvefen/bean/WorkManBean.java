/*
 * Read-only holder of four strings filled by field name from JSON; a missing key leaves that field
 * null.
 */
package com.melvefen.bean;

/**
 * 工地成员, filled by Gson.
 */
public class WorkManBean {

    private String avatar;
    private String identity;
    private String sname;
    private String phone;

    public String getAvatar() {
        return avatar;
    }

    public String getIdentity() {
        return identity;
    }

    public String getSname() {
        return sname;
    }

    public String getPhone() {
        return phone;
    }
}
